/*
 * Sets up the process when the app starts: it stores the application context in a static, opens
 * the Sugar ORM context and configures logging by build type. Crash reporting, analytics and
 * support SDKs start only when ServerConfig.enabled. Static helpers then give any screen the
 * context, one shared progress dialog, session setup and a full restart.
 */
package com.garvaren.lit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.support.multidex.MultiDexApplication;

import com.orhanobut.logger.LogLevel;
import com.orhanobut.logger.Logger;
import com.orm.SugarContext;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.instabug.library.Instabug;
import com.instabug.library.invocation.InstabugInvocationEvent;
import com.garvaren.lit.Utility.IntercomHelper;
import com.garvaren.lit.Utility.ServerConfig;
import com.garvaren.lit.View.SplashActivity;
import com.garvaren.lit.Utility.AccountManager;
import com.garvaren.lit.dialog.ConnectionErrorDialog;

import io.fabric.sdk.android.Fabric;

/**
 * Holds process-wide statics: the app context, the account manager and a single progress dialog.
 */
public class App extends MultiDexApplication {

    private static AccountManager accountManager;
    private static ConnectionErrorDialog progressDialog;
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initLibraries so getAppContext is already non-null for anything started
        // during setup.
        setAppContext(getApplicationContext());
        initLibraries();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Android calls onTerminate only in emulated processes, so on devices this close is not
        // reached.
        SugarContext.terminate();
    }

    private void initLibraries() {
        accountManager = AccountManager.getInstance();

        SugarContext.init(this);

        // Debuggable builds keep default logging; other builds silence the logger with
        // LogLevel.NONE.
        if (isDebuggable()) {
            Logger.init();
        } else {
            Logger.init().logLevel(LogLevel.NONE);
        }

        if (ServerConfig.enabled) {
            Fabric.with(this, new Crashlytics());
            Fabric.with(this, new Answers());

            IntercomHelper.init(this);
            // With invocation event NONE, no user gesture opens Instabug.
            new Instabug.Builder(this, "YOUR_INSTABUG_TOKEN")
                    .setInvocationEvent(InstabugInvocationEvent.NONE)
                    .build();
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void showProgress(Activity activity) {
        // A new dialog is made only when none is showing, so repeated calls keep one dialog and a
        // single hideProgress closes it.
        if (!(progressDialog != null && progressDialog.isShowing())) {
            progressDialog = new ConnectionErrorDialog(activity);
            progressDialog.show();
        }
    }

    public static void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts a new session: the signed-in account is restored from the stored credentials.
     */
    public static void initSession() {
        // Reads appContext, so it needs onCreate to have run first.
        AccountManager.getInstance().init(appContext);
    }

    /**
     * Restarts the app from its first screen in a new task.
     */
    public static void restart(Activity activity) {
        // CLEAR_TASK with NEW_TASK removes the existing activities, so the splash screen becomes
        // the task's only one.
        activity.startActivity(new Intent(activity, SplashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    public boolean isDebuggable() {

        return ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

}
