/*
 * Gives screens a shared lifecycle skeleton and simple feedback helpers: toasts, one loading
 * dialog at a time, and short tips that close themselves.
 */
package com.syderex.animal.plant.base;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

/**
 * Base of every screen: sets the content view from getLayoutId(), binds ButterKnife views, then
 * runs the init hooks in order: initView, initViews, setup, initData.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Set to this before any init hook runs, so every hook can use it.
     */
    protected Context mContext;
    /**
     * At most one loading dialog is held here. showLoading replaces it and hideLoading clears it.
     */
    private QMUITipDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
        // Binding has to come after setContentView because ButterKnife finds the annotated views
        // in the inflated layout. The init hooks run afterwards so they see bound views.
        ButterKnife.bind(this);
        initView();
        initViews();
        setup();
        initData();
    }

    protected abstract int getLayoutId();

    protected void initView() {
    }

    protected void initViews() {
    }

    protected void setup() {
    }

    protected void initData() {
    }

    protected boolean isSwipeEnabled() {
        return true;
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String message) {
        // Any earlier dialog is closed first, so a second call does not leave an older dialog on
        // screen with nothing left to dismiss it.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING).setTipWord(message).create();
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showTip(View view, String message) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_NOTHING, message);
    }

    public void showInfoTip(View view, String message) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_INFO, message);
    }

    public void showErrorTip(View view, String message) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_FAIL, message);
    }

    /** A short tip that goes by itself after 1.5 s. */
    private void showTip(View view, int iconType, String message) {
        QMUITipDialog tip = new QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(message).create();
        tip.show();
        // The dismissal is queued on the passed view rather than kept in a field. Several tips can
        // therefore be on screen at once, and each one closes on its own.
        view.postDelayed(tip::dismiss, 1500);
    }
}
