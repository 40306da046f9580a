/*
 * Reacts to the system download-complete broadcast for the app's APK update. The download id is
 * read from AppConfig preferences under APK_DOWNLOAD_ID, so the code that enqueues the download
 * must store it there first. When the download succeeds, the package installer is launched on the
 * local file and the stored id is cleared. If AppUpdater's progress dialog is still showing, it is
 * dismissed and every activity in ActivityStack is finished. A failed download is removed from
 * DownloadManager and its id is cleared.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.push;

import app.ui.AppUpdater;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.taltanix.daijia.driver.yuegeshifudaijia.ActivityStack;
import com.taltanix.daijia.driver.yuegeshifudaijia.AppConfig;

public class DownLoadBroadcastReceiver extends BroadcastReceiver{
    private  DownloadManager downloadManager;
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            SharedPreferences pref = AppConfig.getInstance().getPrefs();
            // Falls back to 0 when no id is stored; the query filters on this stored id, not on an
            // id carried by the broadcast.
            long downId = pref.getLong("APK_DOWNLOAD_ID",0L);
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            Cursor cursor = downloadManager.query(query);
            try {
                // Only the first row is read; an empty cursor means DownloadManager has no such
                // id, and nothing else happens.
                if (cursor.moveToFirst()) {
                    final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    // Other statuses, such as running or paused, leave the stored id in place.
                    switch (status) {
                        case DownloadManager.STATUS_SUCCESSFUL:
                            String apkPath = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                            // Without a local URI no installer starts, but the id is still cleared
                            // below.
                            if (apkPath != null) {
                                Intent install = new Intent(Intent.ACTION_VIEW);
                                install.setDataAndType(
                                        Uri.parse(apkPath),
                                        "application/vnd.android.package-archive");
                                // NEW_TASK is needed because a receiver's context is not an
                                // Activity.
                                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(install);
                            }
                            pref.edit().remove("APK_DOWNLOAD_ID").apply();
                            // 去掉安装对话框
                            if(AppUpdater.progressDialog!=null&&AppUpdater.progressDialog.isShowing()){
                                AppUpdater.progressDialog.dismiss();
                                // All activities are finished only when the dialog was showing, so
                                // an install started without it leaves the app's screens open.
                                ActivityStack.getInstance().finishAll();
                            }
                            break;
                        case DownloadManager.STATUS_FAILED:
                            downloadManager.remove(downId);
                            pref.edit().remove("APK_DOWNLOAD_ID").apply();
                            break;
                    }
                }
            } catch (Exception e) {
                // Any exception from the cursor or from starting the installer is logged and
                // swallowed; finally still closes the cursor.
                Log.w(DownLoadBroadcastReceiver.class.getName(), e);
            }finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
}
