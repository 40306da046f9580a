/*
 * Drives the driver's work-car screen. Each action sends a request through ApiService with the
 * current driver's employToken and the item's id, and on success reloads the whole list from the
 * server. Because the token is read from DriverApp's driver on every call, a driver must be set
 * before any method runs. Action methods show a loading view first. refresh shows a refreshing
 * state and then calls loadWorkCars, which turns the returned JSON array into WorkcarItemInfo
 * objects for the view. All results arrive through Retrofit callbacks, and server error codes and
 * network failures become toasts via ErrorMessages.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.presenter;

import android.content.Context;

import util.AppUtils;
import util.ErrorMessages;
import util.ToastUtils;

import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.WorkcarItemInfo;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import view.WorkcarView;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WorkcarPresenter {
    private Context context;

    private WorkcarView view;

    /**
     * Calls initView right away, so the view must be able to set itself up while the presenter is
     * being built; the context is kept for string resources and toasts.
     */
    public WorkcarPresenter(WorkcarView view, Context ctx){
        this.view=view;
        this.context=ctx;
        this.view.initView();
    }

    /**
     * Sends goPick for this item and, on success, reloads the full list through refresh instead of
     * updating the item locally.
     */
    public void pickUp(final WorkcarItemInfo workcarItem) {
        view.showLoading(context.getResources().getString(R.string.wait));
        ErrorMessages.createService(ApiService.class).goPick(DriverApp.getInstance().getDriver().employToken,workcarItem.id)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        view.hideLoading();
                        // A non-200 HTTP status is handled like a network failure by calling
                        // onFailure with nulls; that onFailure reads neither argument, so the
                        // nulls are harmless and the user sees the network-error toast.
                        if (response.code() == 200) {
                            NormalBody body = response.body();
                            // Zero is the success code; any other value is turned into text by
                            // ErrorMessages, so for example a body code of 3 shows that code's
                            // message and skips the refresh.
                            if (body.code == 0) {
                                refresh();
                            } else {
                                ToastUtils.show(context, ErrorMessages.getErrorMessage(context, body.code));
                            }
                        } else {
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        view.hideLoading();
                        ToastUtils.show(context, ErrorMessages.getErrorMessage(context, ErrorMessages.NETWORK_ERROR));
                    }
                });
    }

    /**
     * Same request-then-refresh flow as pickUp but calls driverGetOn; the three action methods
     * share identical response handling, so a change to one usually belongs in all three.
     */
    public void getOn(final WorkcarItemInfo workcarItem) {
        view.showLoading(context.getResources().getString(R.string.wait));
        ErrorMessages.createService(ApiService.class).driverGetOn(DriverApp.getInstance().getDriver().employToken,workcarItem.id)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        view.hideLoading();
                        if (response.code() == 200) {
                            NormalBody body = response.body();
                            if (body.code == 0) {
                                refresh();
                            } else {
                                ToastUtils.show(context, ErrorMessages.getErrorMessage(context, body.code));
                            }
                        } else {
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        view.hideLoading();
                        ToastUtils.show(context, ErrorMessages.getErrorMessage(context, ErrorMessages.NETWORK_ERROR));
                    }
                });
    }

    /**
     * Same flow again using the completePickup endpoint, keyed by the item's id.
     */
    public void completePickup(final WorkcarItemInfo workcarItem) {
        view.showLoading(context.getResources().getString(R.string.wait));
        ErrorMessages.createService(ApiService.class).completePickup(DriverApp.getInstance().getDriver().employToken,workcarItem.id)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        view.hideLoading();
                        if (response.code() == 200) {
                            NormalBody body = response.body();
                            if (body.code == 0) {
                                refresh();
                            } else {
                                ToastUtils.show(context, ErrorMessages.getErrorMessage(context, body.code));
                            }
                        } else {
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        view.hideLoading();
                        ToastUtils.show(context, ErrorMessages.getErrorMessage(context, ErrorMessages.NETWORK_ERROR));
                    }
                });
    }

    /**
     * Goes through AppUtils.showMessage with the stored context, not ToastUtils as the network
     * callbacks do.
     */
    public void showToast(String msg) {
        AppUtils.showMessage(context, msg);
    }

    /**
     * Forwards the coordinates straight to the view; no request is made.
     */
    public void updateLocation(double lat, double lng) {
        view.showLocation(lat, lng);
    }

    /**
     * Puts the view into its refreshing state before the load starts; reload skips this step.
     */
    public void refresh(){
        view.showRefreshing();
        loadWorkCars();
    }

    /**
     * Fetches the driver's work cars with queryWorkCar and gives the view the parsed list.
     */
    private void loadWorkCars(){
        ErrorMessages.createService(ApiService.class)
                .queryWorkCar(DriverApp.getInstance().getDriver().employToken)
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        view.hideLoading();
                        if (response.code() == 200) {
                            NormalBody body = response.body();
                            if (body.code == 0) {
                                // data must hold a JSON array; each element is mapped on its own
                                // to WorkcarItemInfo by a new Gson instance.
                                final JsonArray workcars = body.data.getAsJsonArray();
                                Gson gson = new Gson();
                                final List<WorkcarItemInfo> models = new ArrayList<>();
                                // Data of [] gives an empty models list, and showWorkcars is still
                                // called with it rather than skipped.
                                if (workcars != null && workcars.size() != 0) {
                                    for (JsonElement item : workcars) {
                                        models.add(gson.fromJson(item, WorkcarItemInfo.class));
                                    }
                                }
                                view.showWorkcars(models);
                            } else {
                                ToastUtils.show(context, ErrorMessages.getErrorMessage(context, body.code));
                            }
                        } else {
                            onFailure(null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        view.hideLoading();
                        ToastUtils.show(context, ErrorMessages.getErrorMessage(context, ErrorMessages.NETWORK_ERROR));
                    }
                });
    }

    /**
     * Unlike refresh, starts the load without calling showRefreshing.
     */
    public void reload() {
        loadWorkCars();
    }
}
