/*
 * Shared no-op receiver for the result of evaluateJavascript; whatever value the page script
 * returns is ignored.
 */
package com.syderex.animal.plant.activity;

import android.webkit.ValueCallback;

final class AppNameCallback implements ValueCallback<String> {
        public static final AppNameCallback instance = new AppNameCallback();

        AppNameCallback() {
        }

        @Override
        public final void onReceiveValue(String str) {
        }
    }
