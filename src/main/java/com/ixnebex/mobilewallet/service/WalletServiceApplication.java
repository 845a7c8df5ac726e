/*
 * Application entry point that prepares process-wide services before any component runs. MultiDex
 * is installed in attachBaseContext. Then onCreate initializes analytics and configuration and
 * wraps the default crash handler with logging. It also builds the authorization manager and hands
 * it to AuthorizationService, and, wrapped in an intent agent, to WalletService. Finally it
 * schedules a daily analytics ping broadcast. The static application reference becomes available
 * only after all of that setup has finished.
 */
package com.ixnebex.mobilewallet.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.ixnebex.config.MWConfig;
import com.ixnebex.logger.Logger;
import com.ixnebex.mobilewallet.authorization.AuthorizationAgent;
import com.ixnebex.mobilewallet.authorization.AuthorizationManager;
import com.ixnebex.mobilewallet.authorization.AuthorizationService;
import com.ixnebex.mobilewallet.service.auth.IntentAuthorizationAgentImpl;
import com.evritro.analytics.AnalyticsUtils;

public class WalletServiceApplication extends MultiDexApplication {

    private static final String CLASS_TAG = "WalletServiceApplication";
    /**
     * Set as the last step of onCreate, so getApplication returns null before then.
     */
    private static Application sApplication;

    private AuthorizationManager mAuthorizationManager;

    public static Application getApplication() {
        return sApplication;
    }

    @Override
    public void onTerminate() {
        Logger.d(CLASS_TAG, "onTerminate");
        super.onTerminate();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(CLASS_TAG, "onCreate");

        // The returned instance is discarded; the call is made only so the analytics singleton is
        // set up with this context.
        AnalyticsUtils.getInstance(this);

        MWConfig.getInstance().init(this);

        // The current default handler is read before it is replaced, so the new handler can
        // forward to it after logging.
        setDefaultUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler());

        mAuthorizationManager = AuthorizationManager.getInstance(getApplicationContext());

        // The manager's agent is wrapped so that intent authorization checks answer false instead
        // of throwing when the manager supplies no agent.
        IntentAuthorizationAgentImpl authorizationAgent = new IntentAuthorizationAgentImpl(
                mAuthorizationManager.getAuthorizationAgent());
        AuthorizationService.setAuthManager(mAuthorizationManager);
        WalletService.setsIntentAuthorizationAgent(authorizationAgent);

        setupAnalyticsPing();

        sApplication = this;
    }

    // Logs uncaught exceptions with up to two levels of causes, then delegates to the previous handler
    private void setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler uncaughtExceptionHandler) {
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable ex) {
                        Logger.e(CLASS_TAG, "uncatched exception:\n" + ex.toString());
                        printStackTrace(ex);

                        if (ex.getCause() != null) {
                            Logger.e(CLASS_TAG, "uncatched inner exception:\n" + ex.getCause().toString());
                            printStackTrace(ex.getCause());

                            if (ex.getCause().getCause() != null) {
                                Logger.e(CLASS_TAG, "uncatched inner inner exception:\n" + ex.getCause().getCause().toString());
                                printStackTrace(ex.getCause().getCause());
                            }
                        }

                        // Forwarding to the captured handler keeps whatever crash handling was
                        // installed before, after the extra logging.
                        uncaughtExceptionHandler.uncaughtException(thread, ex);
                    }

                    private void printStackTrace(Throwable ex) {
                        Logger.e(CLASS_TAG, Log.getStackTraceString(ex));
                        Logger.e(CLASS_TAG, "uncatched exception");
                    }
                }
        );
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Secondary dex files must be installed here, before onCreate, so that classes outside the
        // main dex resolve when onCreate runs.
        MultiDex.install(this);
    }

    private void setupAnalyticsPing() {
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

        // The ping is an implicit broadcast identified only by this action string; whichever
        // receiver matches it does the work.
        Intent intent = new Intent("ru.evritro.analytics.PING");
        PendingIntent alarmIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        // Cancelling first drops any alarm held by an equal PendingIntent, so each process start
        // resets the schedule to begin now.
        alarmMgr.cancel(alarmIntent);
        // RTC_WAKEUP with the current time fires the first ping right away, waking the device if
        // needed, then roughly once a day; inexact timing lets the system batch it.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

    }

    /**
     * Asks the manager on each call instead of caching; calling this before onCreate fails because
     * the manager is still null.
     */
    public AuthorizationAgent getAuthorizationAgent() {
        return mAuthorizationManager.getAuthorizationAgent();
    }
}
