/*
 * Drives the app in Robolectric the way a user starts it. startBackend points the app's server
 * property at a running BackendStandIn. firstStart grants permissions, launches LauncherActivity
 * and follows it to MainActivity through startNext, which polls with waitFor. texts, rows and
 * rowText turn view trees into strings so tests can compare what the screen shows.
 */
package com.mellavio.ttctransit;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellavio.backend.BackendStandIn;
import com.mellavio.ttctransit.Activity.LauncherActivity;
import com.mellavio.ttctransit.Activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a user starts it, against the backend stand-in: the tests' and the start
 * command's shared steps.
 */
public final class AppRun {
    private AppRun() {
    }

    /** Starts the stand-in on the test data and points the server setting at it. */
    public static BackendStandIn startBackend() throws Exception {
        // The path is resolved from the working directory, so the tests must run from the module
        // root.
        BackendStandIn backend = BackendStandIn.start(new File("src/test/resources/backend.json"));
        // Set before any activity is built, so the app reads this address when it first contacts
        // the server.
        System.setProperty("ttctransit.server", backend.url());
        return backend;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds; its clock moves on
     * 20 ms a turn, as a device's does, so delayed posts and animations get done.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The ten-second deadline is on the wall clock, independent of the looper's own clock.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Advances the main looper's clock by 20 ms and runs whatever becomes due, including
            // delayed posts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // The condition is checked only after an advance, so even a condition that already
            // holds costs one 20 ms step.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The real sleep gives background threads, such as requests to the backend, wall-clock
            // time to finish.
            Thread.sleep(20);
        }
    }

    /** The activity that the given one started next, created and resumed. */
    public static <T extends Activity> T startNext(Activity from, Class<T> type) throws Exception {
        // A one-element array, because the lambda can only capture an effectively final variable;
        // it keeps the intent the poll found.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the poll stores each non-null
        // result instead of asking twice.
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        // If a different activity was started, the test fails with that activity's class name.
        if (!next[0].getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + next[0].getComponent().getClassName());
        }
        // setup() takes the new activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /** A fresh install's first start with storage permission granted, ending on the main screen. */
    public static MainActivity firstStart() throws Exception {
        // Both permissions are granted before the launcher runs, so no permission request
        // interrupts the first start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        return startNext(launcher.get(), MainActivity.class);
    }

    /** The texts of the shown TextViews in a view tree, in layout order, each followed by '|'. */
    public static String texts(View view) {
        // A hidden or gone view gives "", and so does its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // The view's own text comes first, then its children in order. For example, a visible
        // layout holding TextViews "A" and "B" gives "A|B|".
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The main screen's drawer list, laid out tall enough to hold every row. */
    public static RecyclerView drawer(MainActivity main) {
        RecyclerView nav = (RecyclerView) main.findViewById(R.id.nav_view);
        // An exact 800x6000 size makes the RecyclerView lay out every drawer row, not just those
        // that fit a screen.
        nav.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        nav.layout(0, 0, 800, 6000);
        return nav;
    }

    /** The texts of each laid-out row of a list, in screen order, joined with "|" per row. */
    public static List<String> rows(RecyclerView list) {
        return rows(list, "|");
    }

    /** The texts of each laid-out row of a list, in screen order, joined with the separator per row. */
    public static List<String> rows(RecyclerView list, String separator) {
        List<String> rows = new ArrayList<>();
        // Only attached children are read, meaning the rows currently laid out, in screen order.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(rowText(list.getChildAt(i), separator));
        }
        return rows;
    }

    /** The non-empty texts in a view tree, in layout order, joined with the separator. */
    public static String rowText(View view, String separator) {
        // A TextView returns its own text with newlines turned into spaces. Unlike texts, this
        // method does not check visibility.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().replace('\n', ' ');
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = rowText(((ViewGroup) view).getChildAt(i), separator);
            // The separator goes only between non-empty pieces. For example, children "A", "" and
            // "B" with "|" give "A|B".
            all.append(all.length() > 0 && !text.isEmpty() ? separator : "").append(text);
        }
        return all.toString();
    }
}
