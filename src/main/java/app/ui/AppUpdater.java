/*
 * Runs the in-app update check. checkUpdate fetches the server's version info over Retrofit and
 * compares its versionCode with the installed package's, then either shows an update dialog or
 * reports back. Each path ends in one listener callback: onFinished when no dialog appears, or
 * onDialogDismissed with whether "update now" was tapped. Choosing to update enqueues a
 * DownloadManager request, stores its id in preferences and shows the shared static progress
 * dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import util.ErrorMessages;
import util.ToastUtils;

import com.google.gson.Gson;
import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;
import com.taltanix.daijia.driver.yuegeshifudaijia.R;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.ApiService;
import com.taltanix.daijia.driver.yuegeshifudaijia.http.NormalBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server for the newest app version; when it is newer than the installed one, offers it
 * and downloads the apk with DownloadManager. DownLoadBroadcastReceiver installs it when done.
 */
public class AppUpdater {
    /**
     * Shown while the apk downloads; the download receiver dismisses it.
     */
    public static ProgressDialog progressDialog;

    private Activity activity;
    private DismissListener listener;

    public AppUpdater(Activity activity, DismissListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface DismissListener {
        void onDialogDismissed(boolean clicked);

        void onFinished();
    }

    /**
     * @param silent true keeps quiet when there is no update or the check fails
     */
    public void checkUpdate(final boolean silent) {
        ApiService service = ErrorMessages.createService(ApiService.class);
        service.getAppVersion().enqueue(new Callback<NormalBody>() {
            @Override
            public void onResponse(Call<NormalBody> call, Response<NormalBody> response) {
                // A status other than 200 is handled like a network failure by reusing onFailure;
                // the null arguments are never read there.
                if (response.code() != 200) {
                    onFailure(null, null);
                    return;
                }
                NormalBody body = response.body();
                // Code 0 means data holds the version JSON. Any other code becomes a toast message
                // through ErrorMessages, shown unless silent.
                if (body.code == 0) {
                    VersionInfo info = new Gson().fromJson(body.data, VersionInfo.class);
                    // Example: server 12 against installed 11 opens the dialog, while 11 against
                    // 11 only toasts (unless silent). Returning here skips onFinished, because the
                    // dialog's dismiss listener reports instead.
                    if (info.versionCode > installedVersionCode()) {
                        showUpdateDialog(info);
                        return;
                    }
                    if (!silent) {
                        ToastUtils.show(activity, activity.getString(R.string.already_latest_version));
                    }
                } else if (!silent) {
                    ToastUtils.show(activity, ErrorMessages.getMessage(activity, body.code));
                }
                listener.onFinished();
            }

            @Override
            public void onFailure(Call<NormalBody> call, Throwable t) {
                if (!silent) {
                    ToastUtils.show(activity, ErrorMessages.getMessage(activity, ErrorMessages.NETWORK_ERROR));
                }
                listener.onFinished();
            }
        });
    }

    private int installedVersionCode() {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry counts as version 0, so any server version above 0 is
            // offered.
            return 0;
        }
    }

    private void showUpdateDialog(final VersionInfo info) {
        // A one-element array lets the click listener set a flag that the dismiss listener reads.
        // Dismissal follows the positive click too, so it reports true after "update now" and
        // false after "later" or a back press.
        final boolean[] clicked = {false};
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.find_new_version) + info.versionName)
                .setMessage(info.description)
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clicked[0] = true;
                        download(info.url);
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        listener.onDialogDismissed(clicked[0]);
                    }
                })
                .show();
    }

    private void download(String url) {
        DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(activity.getString(R.string.app_name));
        request.setMimeType("application/vnd.android.package-archive");
        // The file lands in the app's external files Downloads directory as update.apk, and each
        // download uses that same name.
        request.setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "update.apk");
        long downloadId = downloadManager.enqueue(request);
        // The download id is kept in preferences, so it outlives this object and the activity.
        AppConfig.getInstance().getPrefs().edit().putLong("APK_DOWNLOAD_ID", downloadId).apply();

        // Assigned to the static field so that code outside this object can dismiss it when the
        // download ends.
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(activity.getString(R.string.downloading_update));
        progressDialog.show();
    }

    /**
     * Gson fills these fields by name from the data JSON; a missing field stays 0 or null.
     */
    static class VersionInfo {
        int versionCode;
        String versionName;
        String url;
        String description;
    }
}
