/*
 * Base of licence checks for an Activity: a subclass decides between accept and deny, and
 * showDialog offers the unlicensed user the market page or quitting. Both buttons finish the
 * activity, and the dialog can't be dismissed any other way, so the app leaves the screen either
 * way.
 */
package com.SmartLicense;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.college.ClockPro.R;
import com.college.Globals.Globals;

/**
 * Base of a licence check: accept() runs when the app is licensed, deny() when it is not.
 * showDialog() tells the user the app is not licensed, offering its market page or to quit.
 */
public abstract class SmartLicenseChecker {

    protected final Activity mActivity;

    public SmartLicenseChecker(Activity parentActivity) {
        mActivity = parentActivity;
    }

    public abstract void accept();

    public abstract void deny();

    /**
     * Builds and shows an AlertDialog, so it must run on the activity's UI thread.
     */
    public void showDialog() {
        new AlertDialog.Builder(mActivity)
                .setTitle(R.string.not_licensed_title)
                .setMessage(R.string.not_licensed_message)
                .setCancelable(false)
                .setPositiveButton(R.string.not_licensed_get, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The boolean resource linkedToAmazonMarket picks which market URL
                        // template is used.
                        boolean amazon = mActivity.getResources().getBoolean(R.bool.linkedToAmazonMarket);
                        // The "<packagename>" placeholder in the template is replaced with this
                        // app's package name.
                        String url = (amazon ? Globals.AMAZON_URL : Globals.ANDROID_URL)
                                .replace("<packagename>", mActivity.getPackageName());
                        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        // The activity finishes right after the market opens, so the unlicensed
                        // screen does not stay behind.
                        mActivity.finish();
                    }
                })
                .setNegativeButton(R.string.not_licensed_quit, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.finish();
                    }
                })
                .show();
    }
}
