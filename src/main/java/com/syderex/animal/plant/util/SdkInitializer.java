package com.syderex.animal.plant.util;

import android.app.Application;

import java.util.concurrent.TimeUnit;

import k.f.i.r;
import okhttp3.OkHttpClient;

/**
 * Sets up the HTTP client that every request of the app goes through.
 */
public class SdkInitializer {
    public static void init(Application app) {
        r.init(new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build());
    }
}
