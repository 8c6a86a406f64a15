/*
 * Asks for a rating after enough launches. countAppLaunch is called once per launch and keeps a
 * launch count and a stop flag in the private RatingPrompter preferences. It shows the dialog once
 * the count reaches LAUNCHES_UNTIL_PROMPT. The count and flag persist across runs, so the calls
 * over the app's life decide when the prompt appears.
 */
package com.SmartObjects.RatingPrompter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.SmartUtils.LogUtils;
import com.college.ClockPro.R;
import com.college.Globals.Globals;

/**
 * Counts the app's launches and, once there have been enough of them, asks the user to rate the
 * app on its market (1 = Android market, 2 = Amazon). Yes opens the market page, and either answer
 * stops the asking.
 */
public class RatingPrompter {

    private static final String CLASS_TAG = "RatingPrompter";
    private static final String PREFS_NAME = "RatingPrompter";
    private static final String LAUNCH_COUNT = "launchCount";
    private static final String DONT_ASK_AGAIN = "dontAskAgain";
    /**
     * The fifth counted launch is the first to prompt.
     */
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void countAppLaunch(final Context context, final int market) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // After either answer nothing is counted any more.
        if (prefs.getBoolean(DONT_ASK_AGAIN, false)) return;

        int launchCount = prefs.getInt(LAUNCH_COUNT, 0) + 1;
        // commit writes synchronously, so the new count is stored before the dialog can appear.
        prefs.edit().putInt(LAUNCH_COUNT, launchCount).commit();
        // Counts 1 to 4 return here. From 5 on, every launch prompts until the user answers, since
        // the count keeps growing and only the buttons set DONT_ASK_AGAIN. Dismissing the dialog
        // with Back sets nothing, so it comes back on the next launch.
        if (launchCount < LAUNCHES_UNTIL_PROMPT) return;

        new AlertDialog.Builder(context)
                .setTitle(R.string.rater_title)
                .setMessage(context.getString(R.string.rater_subject_1) + "\n\n" + context.getString(R.string.rater_subject_2))
                .setPositiveButton(R.string.rater_yes_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is stored before the market opens, so a failure to open it
                        // still stops the asking.
                        prefs.edit().putBoolean(DONT_ASK_AGAIN, true).commit();
                        // Market 2 takes the second URL template; every other value takes the
                        // Android one.
                        String url = (market == 2 ? Globals.AMAZON_URL : Globals.ANDROID_URL)
                                .replace("<packagename>", context.getPackageName());
                        // Any failure to start the viewer is logged and dropped, for example when
                        // no app can handle the URL.
                        try {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (Exception e) {
                            LogUtils.warning(CLASS_TAG, "Error opening the market page " + url, e);
                        }
                    }
                })
                .setNegativeButton(R.string.rater_no_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(DONT_ASK_AGAIN, true).commit();
                    }
                })
                .show();
    }
}
