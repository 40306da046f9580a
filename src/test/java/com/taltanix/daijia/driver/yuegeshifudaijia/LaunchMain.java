/*
 * Boots the app in Robolectric as a launcher tap would, then renders its first screen at a fixed
 * 1080×1920 size, prints the visible text and writes a PNG. The launcher class comes from the
 * launch intent, so it follows whichever activity the manifest marks. NATIVE graphics mode makes
 * decor.draw paint real pixels into the bitmap.
 */
package com.taltanix.daijia.driver.yuegeshifudaijia;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: the stub server, then the app as Android starts it (DriverApp from the
 * manifest, then the launcher screen). Prints what the screen shows and saves it as
 * launcher.png in the build folder (-DbuildDir, else ./target). Run with -Dtest=LaunchMain.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchMain {

    private static final int WIDTH = 1080;
    private static final int HEIGHT = 1920;

    @Test
    public void launch() throws Exception {
        AppTestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs before measuring so that work queued during setup shows in the capture.
        AppTestSupport.idle();

        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at exactly WIDTH×HEIGHT; without this
        // the views have no size to draw at.
        decor.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(HEIGHT, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, WIDTH, HEIGHT);

        System.out.println("Screen " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + "):");
        print(decor);

        Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Uses the buildDir property, else user.dir plus /target. mkdirs creates the folder if it
        // is missing, and FileOutputStream overwrites any earlier launcher.png.
        File dir = new File(System.getProperty("buildDir", System.getProperty("user.dir") + "/target"));
        dir.mkdirs();
        File png = new File(dir, "launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
    }

    /**
     * Walks the view tree depth-first, skipping any view that is not VISIBLE together with its
     * whole subtree. A TextView, buttons included, prints its text when non-empty; an empty
     * EditText prints its hint instead.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String kind = view.getClass().getSimpleName();
            if (text.getText().length() > 0) {
                System.out.println("  " + kind + ": " + text.getText());
            } else if (view instanceof EditText && text.getHint() != null) {
                System.out.println("  " + kind + " (hint): " + text.getHint());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
