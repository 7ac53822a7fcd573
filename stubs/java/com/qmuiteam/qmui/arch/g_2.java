// Stand-in for QMUI arch's swipe-back activity manager (not served here): the app only
// initialises it with the Application.
package com.qmuiteam.qmui.arch;

import android.app.Application;

public final class g_2 {
    private static Application application;

    public static void d(Application app) {
        application = app;
    }
}
