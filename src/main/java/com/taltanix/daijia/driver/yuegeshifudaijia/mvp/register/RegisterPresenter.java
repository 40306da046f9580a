/*
 * Handles the registration screen's network side. On construction it fetches the errand sub-types
 * for the view, openPicker lets the activity collect cropped pictures, and register uploads the
 * whole application as one multipart request. Both requests are enqueued asynchronously and answer
 * through the RegisterView, so the view must be usable as soon as the presenter is built. Picture
 * paths become PNG file parts through filePart, which returns null for empty paths, so those
 * fields are not sent.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.mvp.register;

import android.app.Activity;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCAndPTType;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;

import java.io.File;

import base.BasePresenter;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import util.AppUtils;
import util.ErrorMessages;
import util.StringUtils;

/**
 * Picks the registration pictures and sends the application (employApply) for the screen.
 */
public class RegisterPresenter extends BasePresenter {

    private final Activity activity;
    private final RegisterContract.RegisterView view;

    public RegisterPresenter(Activity activity, RegisterContract.RegisterView view) {
        this.activity = activity;
        this.view = view;
        // Runs at construction, so each presenter requests the sub-type list exactly once and has
        // no way to refresh it.
        loadPtTypes();
    }

    /** The errand sub-types an applicant for errands picks from (getErrandTypes). */
    private void loadPtTypes() {
        ErrorMessages.createService(ApiService.class).getErrandTypes().enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                // Only HTTP 200 with a body whose code is 0 fills the list; any other answer
                // leaves the view untouched and shows no message.
                if (response.code() == 200 && response.body() != null && response.body().code == 0) {
                    // The data field is turned back into text and parsed as a list of ZCAndPTType.
                    view.showPtTypes(AppUtils.parseList(response.body().data.toString(), ZCAndPTType.class));
                }
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                view.showToast(ErrorMessages.getMessage(activity, ErrorMessages.NETWORK_ERROR));
            }
        });
    }

    /**
     * Opens the album for one picture cropped at aspectX:aspectY; the result comes back to the
     * activity under PictureConfig.CHOOSE_REQUEST.
     */
    public void openPicker(int aspectX, int aspectY) {
        // Allows one image in single-select mode, cropped to the given ratio; for example,
        // openPicker(1, 1) gives a square crop.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .selectionMode(PictureConfig.SINGLE)
                .enableCrop(true)
                .withAspectRatio(aspectX, aspectY)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    /**
     * Sends the application. The licence picture goes only for daijia, zhuanche, freight or
     * zhuanxian, the vehicle picture only for zhuanche, freight or zhuanxian; a picture not
     * chosen is left out, and so are errand sub-types (ids joined by commas) when none are
     * chosen. Code 0 shows the success dialog, anything else the failure dialog.
     */
    public void register(String realName, String phone, String introducer, String photoPath,
                         String idCardPath, String licensePath, String travelPath, String jobType,
                         long companyId, long licenseTime, String detailJobType) {
        // Not cancelable, so the driver cannot dismiss it while the upload runs; every callback
        // path dismisses it.
        view.showLoading(false);
        // Matched with contains, so a jobType counts if any of its text matches. "zhuanche" asks
        // for both pictures, "daijia" only for the licence, and a type matching none of the four
        // sends neither.
        boolean needLicense = jobType.contains("daijia") || jobType.contains("zhuanche")
                || jobType.contains("freight") || jobType.contains("zhuanxian");
        boolean needTravel = jobType.contains("zhuanche") || jobType.contains("freight") || jobType.contains("zhuanxian");
        ErrorMessages.createService(ApiService.class).employApply(
                MultipartBody.Part.createFormData("realName", realName),
                MultipartBody.Part.createFormData("phone", phone),
                MultipartBody.Part.createFormData("introducer", introducer),
                filePart("photoFile", photoPath),
                filePart("idCardPhotoFile", idCardPath),
                needLicense ? filePart("licenseFile", licensePath) : null,
                needTravel ? filePart("travelFile", travelPath) : null,
                MultipartBody.Part.createFormData("jobType", jobType),
                MultipartBody.Part.createFormData("companyId", String.valueOf(companyId)),
                MultipartBody.Part.createFormData("licenseTime", String.valueOf(licenseTime)),
                StringUtils.isEmpty(detailJobType) ? null : MultipartBody.Part.createFormData("detailJobType", detailJobType))
                .enqueue(new Callback<NormalBody>() {
                    @Override
                    public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                        view.dismissLoading();
                        // A non-200 status or a missing body goes through onFailure, so it shows
                        // the network-error toast and the failure dialog, just as a lost
                        // connection does.
                        if (response.code() != 200 || response.body() == null) {
                            onFailure(call, null);
                        } else if (response.body().code == 0) {
                            view.showResultDialog(true);
                        } else {
                            view.showResultDialog(false);
                            // The failure dialog comes with the message that ErrorMessages maps
                            // from the server's code.
                            view.showToast(ErrorMessages.getMessage(activity, response.body().code));
                        }
                    }

                    @Override
                    public void onFailure(Call<NormalBody> call, Throwable t) {
                        view.dismissLoading();
                        view.showToast(ErrorMessages.getMessage(activity, ErrorMessages.NETWORK_ERROR));
                        view.showResultDialog(false);
                    }
                });
    }

    /**
     * Returns null for an empty path. Otherwise the part is named name + ".png" and typed
     * image/png whatever the file holds; for example, photoFile becomes photoFile.png.
     */
    private static MultipartBody.Part filePart(String name, String path) {
        if (StringUtils.isEmpty(path)) {
            return null;
        }
        return MultipartBody.Part.createFormData(name, name + ".png",
                RequestBody.create(MediaType.parse("image/png"), new File(path)));
    }
}
