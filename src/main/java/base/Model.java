/*
 * The four server calls on one order (load, remark, finish, change destination), each taking the
 * order id and a token and answering through an RxJava Observable.
 */
package base;

import rx.Observable;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;

/**
 * The server calls every order model makes.
 */
public interface Model {

    Observable<BaseOrder> getBaseOrder(long orderId, String token);

    Observable<String> submitRemark(long id, String token, String remark);

    Observable<Object> finishOrder(long id, String token);

    Observable<String> updateDestination(long orderId, String token, String toPlace, double endLat, double endLng);
}
