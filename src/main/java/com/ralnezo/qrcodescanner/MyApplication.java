/*
 * Keeps the running Application object in a static field, set in the constructor before onCreate,
 * so AppContextProvider can hand out the application context to code that has no Context of its
 * own.
 */
package com.ralnezo.qrcodescanner;

import android.app.Application;
import android.content.Context;

import kotlin.jvm.internal.Intrinsics;

public final class MyApplication extends Application {

    public static MyApplication instance;

    public MyApplication() {
        instance = this;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        AppContextProvider.getAppContext();
    }

    public static final class AppContextProvider {
        public static Context getAppContext() {
            // Throws NullPointerException if called before the application object is constructed.
            Intrinsics.checkNotNull(MyApplication.instance);
            Context applicationContext = MyApplication.instance.getApplicationContext();
            Intrinsics.checkNotNullExpressionValue(applicationContext, "instance!!.applicationContext");
            return applicationContext;
        }
    }
}
