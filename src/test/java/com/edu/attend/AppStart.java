/*
 * Drives the app by polling in rounds until start.seconds runs out. Each round grants permissions,
 * runs the main looper for 200 ms through Host and types the serial once on the registration
 * screen. It then prints any changed texts, toasts or dialogs and follows a newly started
 * activity. Screens does the activity handling and Host the looper and process-level parts.
 * keepJvm runs first so that a crashing background thread is printed instead of ending the run.
 */
package com.edu.attend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.edu.attend.activity.RegisterActivity;
import com.edu.attend.activity.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the app in its host as a user starts it (the launcher intent), doing only the
 * host's part (permissions granted, main looper run, bound services created, finished screens
 * destroyed) and typing the serial where the registration screen asks for one. It prints what the
 * screen shows as it changes and writes a PNG of each screen to target/. Not part of the test run;
 * README: bash test.sh -Dtest=AppStart [-Dstart.seconds=30] [-Dstart.serial=ATT000001].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1024dp-h600dp-land-mdpi", shadows = Screens.RealSleep.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The deadline is now plus start.seconds (default 30) times 1000 ms.
        long end = System.currentTimeMillis() + Long.getLong("start.seconds", 30) * 1000;
        Host.keepJvm();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = Host.app().getPackageManager().getLaunchIntentForPackage(Host.app().getPackageName());
        Activity activity = Screens.start(launch);
        String shown = "";
        int toasts = 0;
        AlertDialog dialog = null;
        int screen = 0;
        boolean typed = false;
        while (System.currentTimeMillis() < end) {
            // Granted every round, since a screen may request permissions at any point while it
            // runs.
            Screens.grantRequestedPermissions(activity);
            Host.run(200);
            // typed stops the serial being entered again if the registration screen stays up or
            // comes back.
            if (activity instanceof RegisterActivity && !typed) {
                typed = true;
                String serial = System.getProperty("start.serial", "ATT000001");
                System.out.println("(user taps the field, types " + serial + " and taps the button)");
                activity.findViewById(R.id.et_serial).requestFocus();
                Screens.type(activity, serial);
                activity.findViewById(R.id.btn_reg).performClick();
            }

            String texts = texts(activity.getWindow().getDecorView());
            // Only changes are printed; shown is cleared when a new screen starts, so its first
            // texts always print.
            if (!texts.equals(shown)) {
                shown = texts;
                System.out.println("[" + activity.getClass().getSimpleName() + "] " + texts);
            }
            // Counts are compared, not texts, so the same message toasted twice is still printed.
            if (ShadowToast.shownToastCount() != toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("(toast) " + ShadowToast.getTextOfLatestToast());
            }
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // Compared by identity, so each new dialog prints once.
            if (latest != null && latest != dialog) {
                dialog = latest;
                System.out.println("(dialog) " + shadowOf(latest).getMessage());
            }

            Intent next = Screens.nextStarted();
            if (next != null) {
                // The outgoing screen is saved before the next one replaces it; screen numbers the
                // PNG files in order.
                snapshot(activity, ++screen);
                System.out.println("== started " + next.getComponent().getShortClassName());
                activity = Screens.start(next);
                shown = "";
            }
            // Screens that called finish() are destroyed every round, as the host would do.
            Screens.destroyFinished();
        }
        // When time runs out, the last screen is saved and every activity is closed.
        snapshot(activity, ++screen);
        Screens.closeAll();
    }

    private static String texts(View view) {
        // A hidden view and all its children add nothing.
        if (!view.isShown()) {
            return "";
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Each non-empty text ends in " | " so that texts joined from across the tree stay
            // apart.
            return text.length() == 0 ? "" : text + " | ";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                sb.append(texts(group.getChildAt(i)));
            }
        }
        return sb.toString();
    }

    private static void snapshot(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1x1, because Bitmap.createBitmap rejects a width or height of 0, which a view
        // that was never laid out reports.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Written to target relative to the working directory; FileOutputStream fails if that
        // directory does not exist.
        File file = new File("target", "screen-" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen saved to " + file);
    }
}
