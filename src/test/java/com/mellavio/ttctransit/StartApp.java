/*
 * Runs the app once as a Robolectric test with native graphics on a 360 by 640 dp xhdpi screen. It
 * starts the backend, lets the first start finish, and prints every visible text, first of the
 * dialog on top and then of the main window. It then closes the drawer and draws the window into a
 * PNG. The backend is stopped in finally, whatever fails in between.
 */
package com.mellavio.ttctransit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellavio.backend.BackendStandIn;
import com.mellavio.ttctransit.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app in Robolectric, its host here, against the
 * backend stand-in, lets the first start finish into the main screen, prints the visible texts
 * and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendStandIn backend = AppRun.startBackend();
        try {
            MainActivity main = AppRun.firstStart();
            // A fixed second for the first start's background work before the screen is read.
            Thread.sleep(1000);
            AppRun.waitFor(() -> true);
            // The first start opens the drawer over a What's New dialog; the user closes both.
            printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
            ShadowDialog.getLatestDialog().dismiss();
            View root = main.getWindow().getDecorView();
            printTexts(root);
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).closeDrawer(Gravity.START, false);
            AppRun.waitFor(() -> true);
            // 360 by 640 dp at xhdpi's factor of 2 gives 720 by 1280 pixels for a full-screen
            // view.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and FileOutputStream throws
            // FileNotFoundException if target does not exist.
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen written to target/start.png");
        } finally {
            backend.stop();
        }
    }

    private static void printTexts(View view) {
        // A view that is not shown is skipped together with everything under it, so only what is
        // on screen is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
