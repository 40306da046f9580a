/*
 * Shows the driver's share URL as a QR code and shares it by SMS, QQ, Qzone and WeChat. initData
 * reads SettingInfo and builds the code on a worker thread. It then switches to the UI thread to
 * show the code and save it through AppUtils.saveBitmap. The share methods take title, text and
 * URL from the settings and driver info. qrBitmap is shared by the worker thread, the WeChat
 * thumbnail and onDestroy, which recycles it. QQ and Qzone results return through onActivityResult
 * to qqListener, which shows a toast for each outcome.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import util.AppUtils;
import util.BitmapUtils;
import util.StringUtils;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.android.common.logging.Log;
import com.taltanix.daijia.driver.yuegeshifudaijia.DriverApp;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.bean.SettingInfo;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class MyQRCodeActivity extends BaseActivity {

    @Bind(R.id.QR_img)
    ImageView QR_img;
    @Bind(R.id.share_courage)
    TextView shareCourage;

    /**
     * Read once in initData; the share methods use its shareContent and, apart from SMS, its
     * shareTitle.
     */
    private SettingInfo settings;
    /**
     * Written by the worker thread, then read on the UI thread; it stays null until generation
     * finishes.
     */
    public Bitmap qrBitmap;
    private Tencent tencent;
    private QQShareListener qqListener;
    private IWXAPI wxApi;

    protected void initData() {
        settings = SettingInfo.findOne();//获取配置文件
        qqListener = new QQShareListener();

        // shareCourage keeps its layout text when showContent fails isNotEmpty.
        if (StringUtils.isNotEmpty(settings.showContent)) {
            shareCourage.setText(settings.showContent);
        }

        showLoading(false);
        //生成二维码
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The same value is used for width and height, so the bitmap is square.
                int dimension = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, getResources().getDimension(R.dimen.QR_img_size), getResources().getDisplayMetrics());
                qrBitmap = AppUtils.createQrCode(DriverApp.getInstance().getDriverInfo().shareUrl, dimension, dimension);
                // Views may only be changed on the UI thread, so display and saving are posted
                // back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoading();
                        QR_img.setImageBitmap(qrBitmap);
                        // Saved as driverQrcode.png; the QQ shares point at a file of that name
                        // under EmDjTemp on external storage.
                        AppUtils.saveBitmap(MyQRCodeActivity.this, "driverQrcode.png", qrBitmap);
                    }
                });
            }
        });
        thread.start();
        initWxApi();
        initTencent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_qrcode);
        ButterKnife.bind(this);
        setTranslucentStatus();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a worker thread that has not finished, and the isRecycled check a
        // bitmap already freed.
        if (qrBitmap != null && !qrBitmap.isRecycled())
            qrBitmap.recycle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the QQ SDK so qqListener receives the outcome of a share started
        // from this activity.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
    }

    //点击调用系统短信布局
    @OnClick(R.id.share_sms)
    void share2sms() {
        // smsto: with no number opens a composer with no recipient and the body prefilled from
        // shareContent.
        Uri smsUri = Uri.parse("smsto:");
        Intent sendSms = new Intent(Intent.ACTION_SENDTO, smsUri);
        sendSms.putExtra("sms_body", settings.shareContent);
        startActivity(sendSms);
    }

    //分享到QQ
    @OnClick(R.id.share_QQ)
    void share2QQ() {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", settings.shareTitle);
        params.putString("summary", settings.shareContent);
        params.putString("targetUrl", DriverApp.getInstance().getDriverInfo().shareUrl);
        // Without external storage the share goes out with no local image.
        if (AppUtils.isSdCardAvailable())
            params.putString("imageLocalUrl", Environment.getExternalStorageDirectory().getAbsolutePath() + "/EmDjTemp/driverQrcode.png");
        params.putString("appName", getResources().getString(R.string.app_name));
        params.putInt("cflag", 2);
        tencent.shareToQQ(MyQRCodeActivity.this, params, qqListener);
    }

    //分享到QQ空间
    @OnClick(R.id.share_Qzone)
    void share2Qzone() {
        ArrayList<String> imgList = new ArrayList<>();
        // Without external storage imgList stays empty and Qzone gets no image.
        if (AppUtils.isSdCardAvailable())
            imgList.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/EmDjTemp/driverQrcode.png");
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        //标题
        params.putString("title", settings.shareTitle);
        //摘要
        params.putString("summary", settings.shareContent);
        //内容地址
        params.putString("targetUrl", DriverApp.getInstance().getDriverInfo().shareUrl);
        params.putStringArrayList("imageUrl", imgList);
        tencent.shareToQzone(this, params, qqListener);
    }

    private void initTencent() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
    }

    //分享到微信
    @OnClick(R.id.share_weixin)
    void share2Wx() {
        sendToWx(SendMessageToWX.Req.WXSceneSession);
    }

    //分享到朋友圈
    @OnClick(R.id.share_wxcircle)
    void share2WxCircle() {
        sendToWx(SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Sends a web-page message carrying the share URL, title and text to the given WeChat scene,
     * with a thumbnail made from qrBitmap. The session scene posts to a chat and the timeline
     * scene to the circle.
     */
    private void sendToWx(int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = DriverApp.getInstance().getDriverInfo().shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = settings.shareTitle;
        msg.description = settings.shareContent;
        msg.thumbData = BitmapUtils.compressThumb(AppUtils.toByteArray(qrBitmap), false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds labels this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        wxApi.sendReq(req);
    }

    private void initWxApi() {
        // registerApp uses the same id as createWXAPI and must run before any sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }

    /**
     * Turns the three share outcomes into toasts; onError also logs the error message, detail and
     * code.
     */
    private class QQShareListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Toast.makeText(MyQRCodeActivity.this, getString(R.string.share_succeed), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(UiError e) {
            Log.e("UiError", e.errorMessage + " " + e.errorDetail + " " + e.errorCode);
            Toast.makeText(MyQRCodeActivity.this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(MyQRCodeActivity.this, getString(R.string.cancel_share), Toast.LENGTH_SHORT).show();
        }
    }
}
