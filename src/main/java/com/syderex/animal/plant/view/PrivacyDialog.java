/*
 * Stores agreement in a private SharedPreferences file and reports the user's choice through the
 * listener.
 */
package com.syderex.animal.plant.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.syderex.animal.plant.R;
import com.syderex.animal.plant.activity.PrivacyActivity;

/**
 * The first-start privacy dialog. Once the user has agreed, it is not shown again.
 */
public class PrivacyDialog {
    /**
     * Clearing the app's data removes this file, and the dialog then shows again.
     */
    private static final String PREFS = "privacy";
    private static final String KEY_AGREED = "agreed";

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /** Shows the dialog and returns true until the user has agreed once; false after. */
    public static boolean showPrivacy(Activity activity, OnClickBottomListener listener) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_AGREED, false)) {
            return false;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_privacy);
        // Because the dialog is not cancelable, back and outside taps do nothing. One of the two
        // buttons must be pressed.
        dialog.setCancelable(false);
        // The policy and agreement links open another screen while the dialog stays up underneath.
        dialog.findViewById(R.id.tvPrivacyPolicy).setOnClickListener(v -> PrivacyActivity.start(activity, 0));
        dialog.findViewById(R.id.tvUserAgreement).setOnClickListener(v -> PrivacyActivity.start(activity, 1));
        dialog.findViewById(R.id.btnPositive).setOnClickListener(v -> {
            // The flag is saved before the dialog closes and the listener runs, so any later
            // showPrivacy returns false. apply updates memory at once and writes the file in the
            // background.
            prefs.edit().putBoolean(KEY_AGREED, true).apply();
            dialog.dismiss();
            listener.onPositiveClick();
        });
        // Declining saves nothing, so the next call shows the dialog again.
        dialog.findViewById(R.id.btnNegative).setOnClickListener(v -> {
            dialog.dismiss();
            listener.onNegativeClick();
        });
        dialog.show();
        return true;
    }
}
