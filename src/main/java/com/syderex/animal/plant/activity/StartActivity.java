/*
 * Entry screen that gates the app behind a privacy dialog. Accepting opens LauncherActivity,
 * declining only closes this screen, and when PrivacyDialog.showPrivacy returns false the launcher
 * opens at once.
 */
package com.syderex.animal.plant.activity;

import android.content.Intent;

import com.syderex.animal.plant.R;
import com.syderex.animal.plant.base.BaseActivity;
import com.syderex.animal.plant.view.PrivacyDialog;

public class StartActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_start;
    }

    @Override
    protected void initView() {
        if (!PrivacyDialog.showPrivacy(this, new PrivacyDialog.OnClickBottomListener() {
            @Override
            public void onPositiveClick() {
                startActivity(new Intent(StartActivity.this, LauncherActivity.class));
                finish();
            }

            @Override
            public void onNegativeClick() {
                finish();
            }
        })) {
            // Finishing after starting LauncherActivity keeps back navigation from returning to
            // this screen.
            startActivity(new Intent(this, LauncherActivity.class));
            finish();
        }
    }
}
