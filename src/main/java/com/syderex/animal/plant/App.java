/*
 * Application subclass that installs MultiDex before anything else runs, then in onCreate
 * publishes itself through a static accessor and starts several libraries in a fixed order, ending
 * with Umeng pre-initialisation. It also builds app-named folders under the shared Downloads and
 * Pictures directories, creating them each time a path is requested.
 */
package com.syderex.animal.plant;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Environment;

import androidx.multidex.MultiDex;

import com.syderex.animal.plant.ad.AdConfig;
import com.syderex.animal.plant.util.FileUtils;
import com.syderex.animal.plant.util.SdkInitializer;
import com.qmuiteam.qmui.arch.g_2;
import com.umeng.commonsdk.UMConfigure;

import f.c.a.j_2;

import org.litepal.LitePal;

public class App extends Application {

    @SuppressLint("StaticFieldLeak")
    private static App instance;

    /**
     * Returns null until onCreate has stored the instance.
     */
    public static App getContext() {
        return instance;
    }

    public String getDownloadPath(){
        // The path is the public Downloads directory plus "/" plus the app name; the
        // folder-creation result is only printed, and the path is returned even if creation
        // failed.
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createDir(path));
        return path;
    }

    public String getPicturesPath(){
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/" + getText(R.string.app_name);
        System.out.println(FileUtils.createDir(path));
        return path;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs here, before onCreate, so classes in secondary dex files can be loaded by
        // everything that follows.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored before the library calls so getContext is non-null for any code they run.
        instance = this;
        j_2.i(true);
        LitePal.initialize(this);
        g_2.d(this);
        SdkInitializer.init(this);
        UMConfigure.preInit(this, AdConfig.appKey, getString(R.string.channel));
    }
}
