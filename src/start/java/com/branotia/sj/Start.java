/*
 * Runs the app's launcher screen headless and prints what it shows. The database server starts
 * only when shop.db.url is unset, so setting that property points the app at another database; the
 * SMS gateway always starts. AsyncTask work goes to a paused executor, which is drained in turn
 * with the main looper until nothing remains.
 */
package com.branotia.sj;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.SmsGateway;
import stubs.SqlServer;

/**
 * The start: launches the manifest's MAIN/LAUNCHER activity under Robolectric (the host) against the
 * stand-ins, lets its background work finish and prints the texts of the views the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        if (System.getProperty("shop.db.url") == null) {
            SqlServer.start("shop", "stubs/sample_data.sql");
        }
        SmsGateway.start();
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Each pass idles the main looper, which runs posted callbacks that may queue tasks, then
        // runs every queued background task. The loop ends after a pass that ran none, and the
        // final idle delivers whatever those last tasks posted.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + activity.getTitle() + " (" + launcher.getName() + ")");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible prunes its whole subtree, and empty texts are skipped, so
        // only text a user could see is printed, depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
