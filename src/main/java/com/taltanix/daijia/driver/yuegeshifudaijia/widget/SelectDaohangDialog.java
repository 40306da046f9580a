/*
 * Builds a two-item chooser. The chosen item turns the four coordinate arguments and the address
 * into a URI for that app. If some installed app can handle the URI it is launched as a view
 * intent; otherwise a toast says none is installed. setActivity and setAddress must be called
 * before the dialog is shown.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.taltanix.daijia.driver.yuegeshifudaijia.R;

/**
 * Lets the driver pick a navigation app and hands it the route from "myLat/myLng" to
 * "endLat/endLng" (arguments) and the target's address.
 */
public class SelectDaohangDialog extends DialogFragment {

    private String address;
    /**
     * Used as the builder's context and to launch the intent, so a null here fails when the dialog
     * is created.
     */
    private Activity activity;

    public void setAddress(String address) {
        this.address = address;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        // A null address becomes an empty destination name.
        final String name = address == null ? "" : address;
        String[] apps = {getString(R.string.daohang_baidu), getString(R.string.daohang_gaode)};
        return new AlertDialog.Builder(activity)
                .setTitle(getString(R.string.daohang_choice))
                .setItems(apps, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String uri;
                        // Index 0 is the first string in apps, the Baidu item; any other index
                        // takes the Gaode form.
                        if (which == 0) {
                            // Missing coordinate arguments read as 0.0 from Bundle.getDouble.
                            uri = "baidumap://map/direction?origin=" + args.getDouble("myLat") + "," + args.getDouble("myLng")
                                    + "&destination=latlng:" + args.getDouble("endLat") + "," + args.getDouble("endLng")
                                    + "|name:" + name + "&mode=driving";
                        } else {
                            uri = "androidamap://route?sourceApplication=driver&slat=" + args.getDouble("myLat")
                                    + "&slon=" + args.getDouble("myLng") + "&dlat=" + args.getDouble("endLat")
                                    + "&dlon=" + args.getDouble("endLng") + "&dname=" + name + "&dev=1&t=0";
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        // resolveActivity is null when no app handles the scheme, which avoids an
                        // ActivityNotFoundException from startActivity.
                        if (intent.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(intent);
                        } else {
                            Toast.makeText(activity, getString(R.string.daohang_not_installed), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .create();
    }
}
