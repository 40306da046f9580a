/*
 * Builds Retrofit services on one shared OkHttpClient, reading the base URL from prefs or
 * resources each time. It also turns numeric answer codes into localised message text.
 * createService needs AppInitializer to have been constructed, because getBaseUrl falls back to a
 * string resource through that context.
 */
package util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The server's services and the text for its answer codes.
 */
public class ErrorMessages {

    public static final int NETWORK_ERROR = -100;
    public static final int TOKEN_EXPIRED = -4;

    /**
     * Made on the first createService call and then shared by every service, so they all use one
     * connection pool and the same timeouts.
     */
    private static OkHttpClient client;

    /**
     * A Retrofit service on the base URL setting: the pref api_base_url if set, else the string
     * resource api_base_url. Replies are read with Gson; methods may return Call or rx Observable.
     */
    public static synchronized <T> T createService(Class<T> service) {
        // The method is synchronized, so two threads can't both find the client null and build two
        // clients.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        // A new Retrofit is built on each call and reads the base URL again. A changed pref
        // applies only to services created after the change.
        return new Retrofit.Builder()
                .baseUrl(getBaseUrl(AppInitializer.getContext()))
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build()
                .create(service);
    }

    private static String getBaseUrl(Context context) {
        String url = AppConfig.getInstance().getPrefs().getString("api_base_url", null);
        if (StringUtils.isEmpty(url)) {
            url = context.getString(R.string.api_base_url);
        }
        // Retrofit requires the base URL to end in '/', so a URL ending in "/api" becomes
        // ".../api/".
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getMessage(Context context, int code) {
        int resId;
        switch (code) {
            case 0:
                resId = R.string.err_ok;
                break;
            case NETWORK_ERROR:
                resId = R.string.err_network;
                break;
            case -1:
                resId = R.string.err_params;
                break;
            case -2:
                resId = R.string.err_order_not_exist;
                break;
            case -3:
                resId = R.string.err_account_password;
                break;
            case TOKEN_EXPIRED:
                resId = R.string.err_token_expired;
                break;
            case -5:
                resId = R.string.err_no_permission;
                break;
            case -10:
                resId = R.string.err_order_status;
                break;
            case -59:
                resId = R.string.err_balance_not_enough;
                break;
            default:
                // Codes without a case are formatted into err_unknown, so -7 shows that text with
                // -7 filled in.
                return context.getString(R.string.err_unknown, code);
        }
        return context.getString(resId);
    }
}
