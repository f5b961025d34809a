/*
 * Runs as a JUnit method but asserts nothing; it is used to see the first screen. It builds the
 * activity resolved for the launcher intent and idles the main looper. It then forces the window
 * to a fixed 1080x1920 layout before drawing, and walks the view tree for visible texts. If the
 * package manager finds no launcher activity, it prints a note and stops.
 */
package com.valrelin.marriagevideomaker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

// Starts the app in its host, Robolectric: `mvn test -Dtest=StartApp` (not one of the tests).
// It creates the application from the manifest, sets up the host (Device.index(); HostMedia's shadows come with the runner), opens
// the launcher activity, writes a picture of the screen to target/start.png and prints the texts shown.
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.index();
        System.out.println("Started " + app.getClass().getName() + " (" + app.getPackageName() + ")");
        // getLaunchIntentForPackage resolves the activity that declares the MAIN/LAUNCHER filter,
        // and returns null when there is none.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            System.out.println("The manifest has no launcher activity yet.");
            return;
        }
        // asSubclass throws ClassCastException if the resolved launcher class is not an Activity.
        Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // The launch intent is passed on so the activity sees the same action and categories as a
        // real start. setup() runs create, start and resume, then makes the activity visible.
        Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        // EXACTLY specs followed by layout() fix the root at 1080x1920, so draw() paints a
        // full-size frame into a bitmap of the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Showing " + screen.getName() + ", picture in " + png.getAbsolutePath());
        printTexts(root);
    }

    /**
     * Walks the tree depth-first: a view's own text comes before its children's, in child index
     * order. isShown skips views hidden directly or through an ancestor, and empty texts are
     * skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
