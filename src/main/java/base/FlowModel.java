/*
 * Builds each flow request from a fresh ApiService and adds the flow's order type and apiKey to
 * the id and token. The Model method names differ from what the presenter uses them for:
 * getBaseOrder accepts the order, submitRemark refuses it, finishOrder reports arrival, and
 * getOrderDetail starts service with the waited time.
 */
package base;

import android.content.Context;

import util.ErrorMessages;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HttpResult;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HttpResultFunc;

/**
 * Model of the daijia, zhuanche and zhuanxian flows: the same requests, told apart by the order
 * type they send. Each request maps its result through HttpResultFunc, runs on the io scheduler
 * and delivers on the Android main thread. A subclass names its type and loads its own order.
 */
public abstract class FlowModel<O extends BaseOrder> implements Model {

    /**
     * Sent with every request; the subclass passes it to the constructor and it never changes.
     */
    private final String orderType;
    protected Context context;
    protected String apiKey;

    protected FlowModel(Context context, String orderType) {
        this.context = context;
        this.orderType = orderType;
        apiKey = "YOUR_APP_KEY";
    }

    /**
     * The server's copy of the order, of this flow's order class.
     */
    public abstract Observable<O> getOrder(long id);

    @Override
    public Observable<BaseOrder> getBaseOrder(long orderId, String token) {
        return request(ErrorMessages.createService(ApiService.class).acceptFlowOrder(orderId, orderType, token, apiKey));
    }

    @Override
    public Observable<String> submitRemark(long id, String token, String remark) {
        return request(ErrorMessages.createService(ApiService.class).refuseFlowOrder(id, orderType, token, remark, apiKey));
    }

    @Override
    public Observable<Object> finishOrder(long id, String token) {
        return request(ErrorMessages.createService(ApiService.class).arriveFlowOrder(id, orderType, token, apiKey));
    }

    /**
     * Sends waitedTime exactly as given; the presenter passes the stored order's waitedTime.
     */
    public Observable<Object> getOrderDetail(long orderId, String token, int waitedTime) {
        return request(ErrorMessages.createService(ApiService.class).startFlowOrder(orderId, orderType, token, waitedTime, apiKey));
    }

    @Override
    public Observable<String> updateDestination(long orderId, String token, String toPlace, double endLat, double endLng) {
        // Coordinates reach the service as longitude then latitude, as in the errand model.
        return request(ErrorMessages.createService(ApiService.class).updateFlowDestination(orderId, orderType, token, toPlace, endLng, endLat, apiKey));
    }

    /**
     * subscribeOn runs the network call on an io thread, and observeOn hands results and errors to
     * the main thread, so subscribers may touch views. Nothing is sent until something subscribes.
     */
    protected <T> Observable<T> request(Observable<HttpResult<T>> call) {
        return call.map(new HttpResultFunc<T>(context))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
