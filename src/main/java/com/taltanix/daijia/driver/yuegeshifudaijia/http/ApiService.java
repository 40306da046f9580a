/*
 * Declares the driver app's HTTP endpoints for Retrofit, which builds each call from the
 * annotations. Form posts send @Field values in the body, GETs put @Query values in the URL, and
 * multipart posts send parts the caller has prepared. A Call runs only when the caller executes or
 * enqueues it. Observable methods return HttpResult, need an RxJava call adapter, and send the
 * request on subscription. Most calls carry the employToken from login, while the task endpoints
 * carry appKey, sign and appId instead.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.http;

import com.taltanix.daijia.driver.yuegeshifudaijia.bean.BaseOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.DJOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.HYOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.PTOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZCOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.ZXOrder;
import com.taltanix.daijia.driver.yuegeshifudaijia.rxhttp.HttpResult;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;
import rx.Observable;

import java.util.Map;

public interface ApiService {

    /**
     * Posts the account, the password and the device and push registration ids as form fields; any
     * of them passed as null is left out of the body.
     */
    @FormUrlEncoded
    @POST("login")
    Call<NormalBody> login(@Field("deviceId") String deviceId, @Field("account") String account,
                           @Field("password") String password, @Field("deviceType") String deviceType,
                           @Field("deviceToken") String deviceToken, @Field("getuiCid") String getuiCid,
                           @Field("jpushRegId") String jpushRegId, @Field("versionName") String versionName);

    /**
     * Sends the token as a query parameter, so it appears in the request URL.
     */
    @GET("getEmploy")
    Call<NormalBody> getEmploy(@Query("employToken") String employToken);

    /**
     * The coordinates are boxed Doubles, so passing null leaves them out of the URL, unlike the
     * primitive coordinates of startWork.
     */
    @GET("getSettings")
    Call<NormalBody> getSettings(@Query("employToken") String employToken, @Query("longitude") Double longitude,
                                 @Query("latitude") Double latitude);

    /**
     * Each argument is a prepared multipart part, so the caller sets every part's name and body,
     * files included; a null part is skipped.
     */
    @Multipart
    @POST("employApply")
    Call<NormalBody> employApply(@Part MultipartBody.Part realName, @Part MultipartBody.Part phone,
                                 @Part MultipartBody.Part introducer, @Part MultipartBody.Part photoFile,
                                 @Part MultipartBody.Part idCardPhotoFile, @Part MultipartBody.Part licenseFile,
                                 @Part MultipartBody.Part travelFile, @Part MultipartBody.Part jobType,
                                 @Part MultipartBody.Part companyId, @Part MultipartBody.Part licenseTime,
                                 @Part MultipartBody.Part detailJobType);

    /**
     * Posts the order id and type; orderType uses the same strings as BaseOrder.orderType, e.g.
     * zhuanche for a ZCOrder.
     */
    @FormUrlEncoded
    @POST("grabOrder")
    Call<NormalBody> grabOrder(@Field("employToken") String employToken, @Field("orderId") long orderId,
                               @Field("orderType") String orderType);

    /**
     * Same fields as grabOrder plus a reason text; a null reason is left out of the body.
     */
    @FormUrlEncoded
    @POST("refuseOrder")
    Call<NormalBody> refuseOrder(@Field("employToken") String employToken, @Field("orderId") long orderId,
                                 @Field("orderType") String orderType, @Field("reason") String reason);

    /**
     * Returns an Observable, so nothing is sent until subscription; the order comes back in
     * HttpResult as a plain BaseOrder, without PTOrder's errand fields.
     */
    @FormUrlEncoded
    @POST("getErrandBaseOrder")
    Observable<HttpResult<BaseOrder>> getErrandBaseOrder(@Field("orderId") long orderId,
                                                         @Field("employToken") String employToken,
                                                         @Field("appKey") String appKey);

    /**
     * Posts the remark text for an errand order; the HttpResult payload is a String.
     */
    @FormUrlEncoded
    @POST("submitErrandRemark")
    Observable<HttpResult<String>> submitErrandRemark(@Field("orderId") long orderId,
                                                      @Field("employToken") String employToken,
                                                      @Field("remark") String remark, @Field("appKey") String appKey);

    /**
     * Same form fields as getErrandBaseOrder, but the answer is parsed into a PTOrder with the
     * errand fields.
     */
    @FormUrlEncoded
    @POST("getErrandOrderDetail")
    Observable<HttpResult<PTOrder>> getErrandOrderDetail(@Field("orderId") long orderId,
                                                         @Field("employToken") String employToken,
                                                         @Field("appKey") String appKey);

    /**
     * GET variant with no employToken: only orderId and appKey travel, in the query string.
     */
    @GET("getErrandOrder")
    Observable<HttpResult<PTOrder>> getErrandOrder(@Query("orderId") long orderId, @Query("appKey") String appKey);

    /**
     * endLng and endLat are primitive doubles sent as text, e.g. 120.0 goes as "120.0"; longitude
     * comes before latitude.
     */
    @FormUrlEncoded
    @POST("updateDestination")
    Observable<HttpResult<String>> updateDestination(@Field("orderId") long orderId, @Field("toPlace") String toPlace,
                                                     @Field("endLng") double endLng, @Field("endLat") double endLat,
                                                     @Field("appKey") String appKey);

    /**
     * Freight counterpart of getErrandBaseOrder, likewise answered as a plain BaseOrder.
     */
    @FormUrlEncoded
    @POST("getFreightBaseOrder")
    Observable<HttpResult<BaseOrder>> getFreightBaseOrder(@Field("orderId") long orderId,
                                                          @Field("employToken") String employToken,
                                                          @Field("appKey") String appKey);

    /**
     * Freight counterpart of submitErrandRemark, with the same fields.
     */
    @FormUrlEncoded
    @POST("submitFreightRemark")
    Observable<HttpResult<String>> submitFreightRemark(@Field("orderId") long orderId,
                                                       @Field("employToken") String employToken,
                                                       @Field("remark") String remark, @Field("appKey") String appKey);

    /**
     * Posts only orderId and appKey, with no token; the HttpResult payload type is left as Object.
     */
    @FormUrlEncoded
    @POST("finishFreightOrder")
    Observable<HttpResult<Object>> finishFreightOrder(@Field("orderId") long orderId, @Field("appKey") String appKey);

    /**
     * Unlike the errand detail call it sends no employToken; the answer is parsed into an HYOrder.
     */
    @FormUrlEncoded
    @POST("getFreightOrderDetail")
    Observable<HttpResult<HYOrder>> getFreightOrderDetail(@Field("orderId") long orderId,
                                                          @Field("appKey") String appKey);

    /**
     * GET form of the freight lookup, with orderId and appKey in the query string.
     */
    @GET("getFreightOrder")
    Observable<HttpResult<HYOrder>> getFreightOrder(@Query("orderId") long orderId, @Query("appKey") String appKey);

    /**
     * Names both the order and one of its stops by waypointId; both are primitive longs and always
     * sent.
     */
    @FormUrlEncoded
    @POST("confirmOrder")
    Observable<HttpResult<Object>> confirmOrder(@Field("orderId") long orderId, @Field("waypointId") long waypointId,
                                                @Field("appKey") String appKey);

    /**
     * Posts waypointId before orderId, unlike confirmOrder, and sends sign and appToken in place
     * of a token.
     */
    @FormUrlEncoded
    @POST("hyReach")
    Call<NormalBody> hyReach(@Field("waypointId") long waypointId, @Field("orderId") long orderId,
                             @Field("appKey") String appKey, @Field("sign") String sign,
                             @Field("appToken") String appToken);

    /**
     * The five completeTask calls differ only in the path prefix (none, zc, pt, hy, zx); all of
     * them except zxCompleteTask add appKey, sign and appId.
     */
    @GET("completeTask")
    Call<NormalBody> completeTask(@Query("orderId") long orderId, @Query("appKey") String appKey,
                                  @Query("sign") String sign, @Query("appId") String appId);

    /**
     * Same query parameters as completeTask, on the zcCompleteTask path.
     */
    @GET("zcCompleteTask")
    Call<NormalBody> zcCompleteTask(@Query("orderId") long orderId, @Query("appKey") String appKey,
                                    @Query("sign") String sign, @Query("appId") String appId);

    /**
     * Same query parameters as completeTask, on the ptCompleteTask path.
     */
    @GET("ptCompleteTask")
    Call<NormalBody> ptCompleteTask(@Query("orderId") long orderId, @Query("appKey") String appKey,
                                    @Query("sign") String sign, @Query("appId") String appId);

    /**
     * Same query parameters as completeTask, on the hyCompleteTask path.
     */
    @GET("hyCompleteTask")
    Call<NormalBody> hyCompleteTask(@Query("orderId") long orderId, @Query("appKey") String appKey,
                                    @Query("sign") String sign, @Query("appId") String appId);

    /**
     * Sends only orderId; none of the zx task calls carry the appKey, sign and appId parameters.
     */
    @GET("zxCompleteTask")
    Call<NormalBody> zxCompleteTask(@Query("orderId") long orderId);

    /**
     * Same parameter set as completeTask, sent as a GET, so sign and appKey appear in the URL.
     */
    @GET("checkTask")
    Call<NormalBody> checkTask(@Query("orderId") long orderId, @Query("appKey") String appKey,
                               @Query("sign") String sign, @Query("appId") String appId);

    /**
     * Same query parameters as checkTask, on the zcCheckTask path.
     */
    @GET("zcCheckTask")
    Call<NormalBody> zcCheckTask(@Query("orderId") long orderId, @Query("appKey") String appKey,
                                 @Query("sign") String sign, @Query("appId") String appId);

    /**
     * Same query parameters as checkTask, on the ptCheckTask path.
     */
    @GET("ptCheckTask")
    Call<NormalBody> ptCheckTask(@Query("orderId") long orderId, @Query("appKey") String appKey,
                                 @Query("sign") String sign, @Query("appId") String appId);

    /**
     * Same query parameters as checkTask, on the hyCheckTask path.
     */
    @GET("hyCheckTask")
    Call<NormalBody> hyCheckTask(@Query("orderId") long orderId, @Query("appKey") String appKey,
                                 @Query("sign") String sign, @Query("appId") String appId);

    /**
     * Sends only orderId, like zxCompleteTask.
     */
    @GET("zxCheckTask")
    Call<NormalBody> zxCheckTask(@Query("orderId") long orderId);

    /**
     * Posts the chosen payType with the order; as a form post, sign travels in the body, not the
     * URL.
     */
    @FormUrlEncoded
    @POST("finishTask")
    Call<NormalBody> finishTask(@Field("orderId") long orderId, @Field("payType") String payType,
                                @Field("appKey") String appKey, @Field("sign") String sign, @Field("appId") String appId);

    /**
     * Same form fields as finishTask, on the zcFinishTask path.
     */
    @FormUrlEncoded
    @POST("zcFinishTask")
    Call<NormalBody> zcFinishTask(@Field("orderId") long orderId, @Field("payType") String payType,
                                  @Field("appKey") String appKey, @Field("sign") String sign, @Field("appId") String appId);

    /**
     * Same form fields as finishTask, on the ptFinishTask path.
     */
    @FormUrlEncoded
    @POST("ptFinishTask")
    Call<NormalBody> ptFinishTask(@Field("orderId") long orderId, @Field("payType") String payType,
                                  @Field("appKey") String appKey, @Field("sign") String sign, @Field("appId") String appId);

    /**
     * Same form fields as finishTask, on the hyFinishTask path.
     */
    @FormUrlEncoded
    @POST("hyFinishTask")
    Call<NormalBody> hyFinishTask(@Field("orderId") long orderId, @Field("payType") String payType,
                                  @Field("appKey") String appKey, @Field("sign") String sign, @Field("appId") String appId);

    /**
     * Posts orderId and payType only; a null payType is left out.
     */
    @FormUrlEncoded
    @POST("zxFinishTask")
    Call<NormalBody> zxFinishTask(@Field("orderId") long orderId, @Field("payType") String payType);

    /**
     * Multipart overload: the caller builds every part, including jsonLocFile as a file part and
     * the justKilometres and justMoney parts that the form overload lacks; a null part is skipped.
     */
    @Multipart
    @POST("confirmTask")
    Call<NormalBody> confirmTask(@Part MultipartBody.Part orderId, @Part MultipartBody.Part realCash,
                                 @Part MultipartBody.Part guoluMoney, @Part MultipartBody.Part yuanchengMoney,
                                 @Part MultipartBody.Part otherMoney, @Part MultipartBody.Part mileage,
                                 @Part MultipartBody.Part waitedTime, @Part MultipartBody.Part travelTime,
                                 @Part MultipartBody.Part toPlace, @Part MultipartBody.Part toPlaceLng,
                                 @Part MultipartBody.Part toPlaceLat, @Part MultipartBody.Part startPrice,
                                 @Part MultipartBody.Part mileagePrice, @Part MultipartBody.Part runTimePrice,
                                 @Part MultipartBody.Part waitPrice, @Part MultipartBody.Part memo,
                                 @Part MultipartBody.Part appKey, @Part MultipartBody.Part sign,
                                 @Part MultipartBody.Part appId, @Part MultipartBody.Part jsonLocFile,
                                 @Part MultipartBody.Part justKilometres, @Part MultipartBody.Part justMoney);

    /**
     * Multipart overload with the same parts as confirmTask, posted to zcConfirmTask.
     */
    @Multipart
    @POST("zcConfirmTask")
    Call<NormalBody> zcConfirmTask(@Part MultipartBody.Part orderId, @Part MultipartBody.Part realCash,
                                   @Part MultipartBody.Part guoluMoney, @Part MultipartBody.Part yuanchengMoney,
                                   @Part MultipartBody.Part otherMoney, @Part MultipartBody.Part mileage,
                                   @Part MultipartBody.Part waitedTime, @Part MultipartBody.Part travelTime,
                                   @Part MultipartBody.Part toPlace, @Part MultipartBody.Part toPlaceLng,
                                   @Part MultipartBody.Part toPlaceLat, @Part MultipartBody.Part startPrice,
                                   @Part MultipartBody.Part mileagePrice, @Part MultipartBody.Part runTimePrice,
                                   @Part MultipartBody.Part waitPrice, @Part MultipartBody.Part memo,
                                   @Part MultipartBody.Part appKey, @Part MultipartBody.Part sign,
                                   @Part MultipartBody.Part appId, @Part MultipartBody.Part jsonLocFile,
                                   @Part MultipartBody.Part justKilometres, @Part MultipartBody.Part justMoney);

    /**
     * Multipart overload with the same parts as confirmTask, posted to ptConfirmTask.
     */
    @Multipart
    @POST("ptConfirmTask")
    Call<NormalBody> ptConfirmTask(@Part MultipartBody.Part orderId, @Part MultipartBody.Part realCash,
                                   @Part MultipartBody.Part guoluMoney, @Part MultipartBody.Part yuanchengMoney,
                                   @Part MultipartBody.Part otherMoney, @Part MultipartBody.Part mileage,
                                   @Part MultipartBody.Part waitedTime, @Part MultipartBody.Part travelTime,
                                   @Part MultipartBody.Part toPlace, @Part MultipartBody.Part toPlaceLng,
                                   @Part MultipartBody.Part toPlaceLat, @Part MultipartBody.Part startPrice,
                                   @Part MultipartBody.Part mileagePrice, @Part MultipartBody.Part runTimePrice,
                                   @Part MultipartBody.Part waitPrice, @Part MultipartBody.Part memo,
                                   @Part MultipartBody.Part appKey, @Part MultipartBody.Part sign,
                                   @Part MultipartBody.Part appId, @Part MultipartBody.Part jsonLocFile,
                                   @Part MultipartBody.Part justKilometres, @Part MultipartBody.Part justMoney);

    /**
     * Multipart overload with the same parts as confirmTask, posted to hyConfirmTask.
     */
    @Multipart
    @POST("hyConfirmTask")
    Call<NormalBody> hyConfirmTask(@Part MultipartBody.Part orderId, @Part MultipartBody.Part realCash,
                                   @Part MultipartBody.Part guoluMoney, @Part MultipartBody.Part yuanchengMoney,
                                   @Part MultipartBody.Part otherMoney, @Part MultipartBody.Part mileage,
                                   @Part MultipartBody.Part waitedTime, @Part MultipartBody.Part travelTime,
                                   @Part MultipartBody.Part toPlace, @Part MultipartBody.Part toPlaceLng,
                                   @Part MultipartBody.Part toPlaceLat, @Part MultipartBody.Part startPrice,
                                   @Part MultipartBody.Part mileagePrice, @Part MultipartBody.Part runTimePrice,
                                   @Part MultipartBody.Part waitPrice, @Part MultipartBody.Part memo,
                                   @Part MultipartBody.Part appKey, @Part MultipartBody.Part sign,
                                   @Part MultipartBody.Part appId, @Part MultipartBody.Part jsonLocFile,
                                   @Part MultipartBody.Part justKilometres, @Part MultipartBody.Part justMoney);

    /**
     * Multipart form without the appKey, sign and appId parts; the remaining parts follow
     * confirmTask's order.
     */
    @Multipart
    @POST("zxConfirmTask")
    Call<NormalBody> zxConfirmTask(@Part MultipartBody.Part orderId, @Part MultipartBody.Part realCash,
                                   @Part MultipartBody.Part guoluMoney, @Part MultipartBody.Part yuanchengMoney,
                                   @Part MultipartBody.Part otherMoney, @Part MultipartBody.Part mileage,
                                   @Part MultipartBody.Part waitedTime, @Part MultipartBody.Part travelTime,
                                   @Part MultipartBody.Part toPlace, @Part MultipartBody.Part toPlaceLng,
                                   @Part MultipartBody.Part toPlaceLat, @Part MultipartBody.Part startPrice,
                                   @Part MultipartBody.Part mileagePrice, @Part MultipartBody.Part runTimePrice,
                                   @Part MultipartBody.Part waitPrice, @Part MultipartBody.Part memo,
                                   @Part MultipartBody.Part jsonLocFile,
                                   @Part MultipartBody.Part justKilometres, @Part MultipartBody.Part justMoney);

    /**
     * Form overload on the same path; Java tells it apart from the multipart one by its parameter
     * types. realCash and mileage are boxed and may be null to omit them, the three money extras
     * are whole ints, and the track goes as jsonLoc text instead of a file.
     */
    @FormUrlEncoded
    @POST("confirmTask")
    Call<NormalBody> confirmTask(@Field("orderId") long orderId, @Field("realCash") Double realCash,
                                 @Field("guoluMoney") int guoluMoney, @Field("yuanchengMoney") int yuanchengMoney,
                                 @Field("otherMoney") int otherMoney, @Field("mileage") Double mileage,
                                 @Field("waitedTime") long waitedTime, @Field("travelTime") long travelTime,
                                 @Field("toPlace") String toPlace, @Field("toPlaceLng") double toPlaceLng,
                                 @Field("toPlaceLat") double toPlaceLat, @Field("startPrice") double startPrice,
                                 @Field("mileagePrice") double mileagePrice, @Field("runTimePrice") double runTimePrice,
                                 @Field("waitPrice") double waitPrice, @Field("memo") String memo,
                                 @Field("appKey") String appKey, @Field("sign") String sign,
                                 @Field("appId") String appId, @Field("jsonLoc") String jsonLoc);

    /**
     * Form overload with the same fields as the form confirmTask, posted to zcConfirmTask.
     */
    @FormUrlEncoded
    @POST("zcConfirmTask")
    Call<NormalBody> zcConfirmTask(@Field("orderId") long orderId, @Field("realCash") Double realCash,
                                   @Field("guoluMoney") int guoluMoney, @Field("yuanchengMoney") int yuanchengMoney,
                                   @Field("otherMoney") int otherMoney, @Field("mileage") Double mileage,
                                   @Field("waitedTime") long waitedTime, @Field("travelTime") long travelTime,
                                   @Field("toPlace") String toPlace, @Field("toPlaceLng") double toPlaceLng,
                                   @Field("toPlaceLat") double toPlaceLat, @Field("startPrice") double startPrice,
                                   @Field("mileagePrice") double mileagePrice, @Field("runTimePrice") double runTimePrice,
                                   @Field("waitPrice") double waitPrice, @Field("memo") String memo,
                                   @Field("appKey") String appKey, @Field("sign") String sign,
                                   @Field("appId") String appId, @Field("jsonLoc") String jsonLoc);

    /**
     * Form overload with the same fields as the form confirmTask, posted to ptConfirmTask.
     */
    @FormUrlEncoded
    @POST("ptConfirmTask")
    Call<NormalBody> ptConfirmTask(@Field("orderId") long orderId, @Field("realCash") Double realCash,
                                   @Field("guoluMoney") int guoluMoney, @Field("yuanchengMoney") int yuanchengMoney,
                                   @Field("otherMoney") int otherMoney, @Field("mileage") Double mileage,
                                   @Field("waitedTime") long waitedTime, @Field("travelTime") long travelTime,
                                   @Field("toPlace") String toPlace, @Field("toPlaceLng") double toPlaceLng,
                                   @Field("toPlaceLat") double toPlaceLat, @Field("startPrice") double startPrice,
                                   @Field("mileagePrice") double mileagePrice, @Field("runTimePrice") double runTimePrice,
                                   @Field("waitPrice") double waitPrice, @Field("memo") String memo,
                                   @Field("appKey") String appKey, @Field("sign") String sign,
                                   @Field("appId") String appId, @Field("jsonLoc") String jsonLoc);

    /**
     * Form overload with the same fields as the form confirmTask, posted to hyConfirmTask.
     */
    @FormUrlEncoded
    @POST("hyConfirmTask")
    Call<NormalBody> hyConfirmTask(@Field("orderId") long orderId, @Field("realCash") Double realCash,
                                   @Field("guoluMoney") int guoluMoney, @Field("yuanchengMoney") int yuanchengMoney,
                                   @Field("otherMoney") int otherMoney, @Field("mileage") Double mileage,
                                   @Field("waitedTime") long waitedTime, @Field("travelTime") long travelTime,
                                   @Field("toPlace") String toPlace, @Field("toPlaceLng") double toPlaceLng,
                                   @Field("toPlaceLat") double toPlaceLat, @Field("startPrice") double startPrice,
                                   @Field("mileagePrice") double mileagePrice, @Field("runTimePrice") double runTimePrice,
                                   @Field("waitPrice") double waitPrice, @Field("memo") String memo,
                                   @Field("appKey") String appKey, @Field("sign") String sign,
                                   @Field("appId") String appId, @Field("jsonLoc") String jsonLoc);

    /**
     * Form overload without the appKey, sign and appId fields; jsonLoc comes last.
     */
    @FormUrlEncoded
    @POST("zxConfirmTask")
    Call<NormalBody> zxConfirmTask(@Field("orderId") long orderId, @Field("realCash") Double realCash,
                                   @Field("guoluMoney") int guoluMoney, @Field("yuanchengMoney") int yuanchengMoney,
                                   @Field("otherMoney") int otherMoney, @Field("mileage") Double mileage,
                                   @Field("waitedTime") long waitedTime, @Field("travelTime") long travelTime,
                                   @Field("toPlace") String toPlace, @Field("toPlaceLng") double toPlaceLng,
                                   @Field("toPlaceLat") double toPlaceLat, @Field("startPrice") double startPrice,
                                   @Field("mileagePrice") double mileagePrice, @Field("runTimePrice") double runTimePrice,
                                   @Field("waitPrice") double waitPrice, @Field("memo") String memo,
                                   @Field("jsonLoc") String jsonLoc);

    /**
     * amount is a primitive double sent as text, e.g. 50.0 goes as "50.0"; platform is posted as
     * the caller gives it.
     */
    @FormUrlEncoded
    @POST("aliPrepay")
    Call<NormalBody> aliPrepay(@Field("employToken") String employToken, @Field("platform") String platform,
                               @Field("amount") double amount);

    /**
     * Same fields as aliPrepay, posted to wxPrepay.
     */
    @FormUrlEncoded
    @POST("wxPrepay")
    Call<NormalBody> wxPrepay(@Field("employToken") String employToken, @Field("platform") String platform,
                              @Field("amount") double amount);

    /**
     * money is a boxed Double, so null leaves it out; bankName, bankNo and skrName are posted as
     * given.
     */
    @FormUrlEncoded
    @POST("applyEnchashment")
    Call<NormalBody> applyEnchashment(@Field("employToken") String employToken, @Field("money") Double money,
                                      @Field("bankName") String bankName, @Field("bankNo") String bankNo,
                                      @Field("skrName") String skrName);

    /**
     * Paged GET; page and size are primitive ints, so both are always in the query string.
     */
    @GET("queryEnchashment")
    Call<NormalBody> queryEnchashment(@Query("employToken") String employToken, @Query("page") int page,
                                      @Query("size") int size);

    /**
     * Paged like queryEnchashment; NoticeResult2 describes its data as a notice object holding the
     * page.
     */
    @GET("queryNotice")
    Call<NormalBody> queryNotice(@Query("employToken") String employToken, @Query("page") int page,
                                 @Query("size") int size);

    /**
     * Posts only the token, with no notice id, unlike readNotice.
     */
    @FormUrlEncoded
    @POST("readAllNotice")
    Call<NormalBody> readAllNotice(@Field("employToken") String employToken);

    /**
     * noticeId is a primitive long, matching Notice.id.
     */
    @FormUrlEncoded
    @POST("readNotice")
    Call<NormalBody> readNotice(@Field("employToken") String employToken, @Field("noticeId") long noticeId);

    /**
     * Paged like queryNotice; GongGaoResult holds one page with totalElements and content.
     */
    @GET("queryGongGao")
    Call<NormalBody> queryGongGao(@Query("employToken") String employToken, @Query("page") int page,
                                  @Query("size") int size);

    /**
     * Paged like queryNotice; RefferResult has the matching page shape.
     */
    @GET("queryIntroducer")
    Call<NormalBody> queryIntroducer(@Query("employToken") String employToken, @Query("page") int page,
                                     @Query("size") int size);

    /**
     * Paged like queryNotice; RebateResult holds a total plus one page.
     */
    @GET("queryRebate")
    Call<NormalBody> queryRebate(@Query("employToken") String employToken, @Query("page") int page,
                                 @Query("size") int size);

    /**
     * orderId is a boxed Long here, so null leaves it out, while money is a primitive double and
     * always sent.
     */
    @FormUrlEncoded
    @POST("BaoXiao")
    Call<NormalBody> BaoXiao(@Field("employToken") String employToken, @Field("orderId") Long orderId,
                             @Field("orderType") String orderType, @Field("money") double money,
                             @Field("reason") String reason);

    /**
     * orderId is boxed, as in BaoXiao, so a null one is left out of the query.
     */
    @GET("sameOrderEmploys")
    Call<NormalBody> sameOrderEmploys(@Query("employToken") String employToken, @Query("orderId") Long orderId);

    @GET
    Call<ResponseBody> getUrl(@Url String url);

    /**
     * Takes no parameters at all, not even a token.
     */
    @GET("getAppVersion")
    Call<NormalBody> getAppVersion();

    /**
     * Takes no parameters, like getAppVersion.
     */
    @GET("getErrandTypes")
    Call<NormalBody> getErrandTypes();

    /**
     * Sends the token and orderType in the query string.
     */
    @GET("getMakeUpTypes")
    Call<NormalBody> getMakeUpTypes(@Query("employToken") String employToken, @Query("orderType") String orderType);

    /**
     * typeId is a boxed Long and may be null to leave it out, while ruleId, mileage and
     * peopleNumber are primitives and always sent, e.g. mileage 12.5 goes as "12.5".
     */
    @GET("getMakeUpBudget")
    Call<NormalBody> getMakeUpBudget(@Query("employToken") String employToken, @Query("orderType") String orderType,
                                     @Query("typeId") Long typeId, @Query("ruleId") long ruleId,
                                     @Query("mileage") double mileage, @Query("peopleNumber") int peopleNumber);

    /**
     * The map's entries become extra form fields next to employToken and orderType; Retrofit
     * rejects a null map, or a null value in it, with an IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("createMakeUpOrder")
    Call<NormalBody> createMakeUpOrder(@Field("employToken") String employToken, @Field("orderType") String orderType,
                                       @FieldMap Map<String, String> fields);

    // order flows of daijia, zhuanche and zhuanxian (mvp dj/zc/zx models, CancelActivity, TurnOrderActivity)

    @FormUrlEncoded
    @POST("flow/accept")
    Observable<HttpResult<BaseOrder>> acceptFlowOrder(@Field("orderId") long orderId, @Field("orderType") String orderType,
                                                      @Field("employToken") String employToken, @Field("appKey") String appKey);

    /**
     * The flow calls post orderType with every request, so one path serves all order kinds; here
     * the refusal text goes as remark, not reason.
     */
    @FormUrlEncoded
    @POST("flow/refuse")
    Observable<HttpResult<String>> refuseFlowOrder(@Field("orderId") long orderId, @Field("orderType") String orderType,
                                                   @Field("employToken") String employToken, @Field("remark") String remark,
                                                   @Field("appKey") String appKey);

    /**
     * Posts order id, type, token and appKey; the payload type is left as Object.
     */
    @FormUrlEncoded
    @POST("flow/arrive")
    Observable<HttpResult<Object>> arriveFlowOrder(@Field("orderId") long orderId, @Field("orderType") String orderType,
                                                   @Field("employToken") String employToken, @Field("appKey") String appKey);

    /**
     * waitedTime is an int here, whereas the confirmTask calls take a long; it is always sent, 0
     * included.
     */
    @FormUrlEncoded
    @POST("flow/start")
    Observable<HttpResult<Object>> startFlowOrder(@Field("orderId") long orderId, @Field("orderType") String orderType,
                                                  @Field("employToken") String employToken, @Field("waitedTime") int waitedTime,
                                                  @Field("appKey") String appKey);

    /**
     * Flow version of updateDestination that also carries orderType and employToken; endLng comes
     * before endLat.
     */
    @FormUrlEncoded
    @POST("flow/destination")
    Observable<HttpResult<String>> updateFlowDestination(@Field("orderId") long orderId, @Field("orderType") String orderType,
                                                         @Field("employToken") String employToken, @Field("toPlace") String toPlace,
                                                         @Field("endLng") double endLng, @Field("endLat") double endLat,
                                                         @Field("appKey") String appKey);

    /**
     * Typed GET: the answer is parsed into a DJOrder, and the two calls below parse into ZCOrder
     * and ZXOrder.
     */
    @GET("flow/daijiaOrder")
    Observable<HttpResult<DJOrder>> getDaijiaOrder(@Query("orderId") long orderId, @Query("appKey") String appKey);

    /**
     * Same query as getDaijiaOrder, answered as a ZCOrder.
     */
    @GET("flow/zhuancheOrder")
    Observable<HttpResult<ZCOrder>> getZhuancheOrder(@Query("orderId") long orderId, @Query("appKey") String appKey);

    /**
     * Same query as getDaijiaOrder, answered as a ZXOrder.
     */
    @GET("flow/zhuanxianOrder")
    Observable<HttpResult<ZXOrder>> getZhuanxianOrder(@Query("orderId") long orderId, @Query("appKey") String appKey);

    /**
     * A plain Call within the flow group; a null reason is left out of the body.
     */
    @FormUrlEncoded
    @POST("flow/cancel")
    Call<NormalBody> cancelOrder(@Field("employToken") String employToken, @Field("orderId") long orderId,
                                 @Field("orderType") String orderType, @Field("reason") String reason);

    /**
     * Asks for drivers for the order by query; turnOrder below then posts one driverId as a
     * primitive long.
     */
    @GET("flow/turnDrivers")
    Call<NormalBody> turnOrderDrivers(@Query("employToken") String employToken, @Query("orderId") long orderId,
                                      @Query("orderType") String orderType);

    /**
     * Every field is always sent, except a null token or order type.
     */
    @FormUrlEncoded
    @POST("flow/turn")
    Call<NormalBody> turnOrder(@Field("employToken") String employToken, @Field("orderId") long orderId,
                               @Field("orderType") String orderType, @Field("driverId") long driverId);

    /**
     * All points travel as one positions string, so the caller serializes them before the call.
     */
    @FormUrlEncoded
    @POST("uploadPosition")
    Call<NormalBody> uploadPosition(@Field("employToken") String employToken, @Field("positions") String positions);

    // work screen (view.WorkActivity, presenter.OrderActionPresenter)

    @FormUrlEncoded
    @POST("acceptOrder")
    Call<NormalBody> acceptOrder(@Field("employToken") String employToken, @Field("orderId") long orderId,
                                 @Field("orderType") String orderType);

    /**
     * Sends only the token, in the query string.
     */
    @GET("work/state")
    Call<NormalBody> getWorkState(@Query("employToken") String employToken);

    /**
     * The coordinates are primitives and always sent, so a 0.0 position is posted as it is.
     */
    @FormUrlEncoded
    @POST("work/online")
    Call<NormalBody> startWork(@Field("employToken") String employToken, @Field("longitude") double longitude,
                               @Field("latitude") double latitude);

    /**
     * Posts only the token.
     */
    @FormUrlEncoded
    @POST("work/offline")
    Call<NormalBody> stopWork(@Field("employToken") String employToken);

    /**
     * Sends only the token, in the query string.
     */
    @GET("work/orders")
    Call<NormalBody> queryWorkOrders(@Query("employToken") String employToken);

    /**
     * period is sent as the caller gives it; a null period is left out of the query.
     */
    @GET("work/incomes")
    Call<NormalBody> queryIncomes(@Query("employToken") String employToken, @Query("period") String period);
}
