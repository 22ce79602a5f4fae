package cn.norrovia.base;

import android.app.Application;

/**
 * The SDK's application: starts the framework once the process is up.
 */
public class ULApplication extends Application {
    private static Application mApplication;

    public static Application getMApplication() {
        return mApplication;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before start, so code run from start can already reach it.
        mApplication = this;
        NorroViaManager.start(this);
    }
}
