/*
 * Shared no-op receiver for the value a page script returns through evaluateJavascript; the result
 * is discarded and nothing else happens.
 */
package com.syderex.animal.plant.activity;

import android.webkit.ValueCallback;

final class CompanyNameCallback implements ValueCallback<String> {
        public static final CompanyNameCallback instance = new CompanyNameCallback();

        CompanyNameCallback() {
        }

        @Override
        public final void onReceiveValue(String str) {
        }
    }
