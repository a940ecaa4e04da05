/*
 * Opens the app's launcher activity the way the launcher would, with AppTestBase's backend and
 * contacts setup already done, then records what the first screen shows. texts walks the decor
 * view, and the dialog's when one is showing, into target/start/screen.txt. The same views are
 * then drawn into one bitmap and saved as target/start/screen.png, and native graphics mode makes
 * that drawing produce real pixels.
 */
package com.velretix.contacts.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The start (not a test; `mvn -B test -Dtest=Start`): the backend stand-in, then the app as a user opens it from
 * the launcher. Writes the screen's visible texts to target/start/screen.txt and its picture to
 * target/start/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

    private static void texts(View view, PrintWriter out) {
        // Skips views that are not shown or are clipped fully off screen, unlike ScreenText, which
        // keeps any VISIBLE view; empty texts are also left out.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The activity class is taken from the launch intent's component, so the run follows
        // whichever activity the manifest names as launcher.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // A dialog has its own window, outside the activity's decor view, so it is written and
        // drawn separately.
        Dialog dialog = ShadowDialog.getLatestDialog();
        File dir = new File("target/start");
        dir.mkdirs();
        try (PrintWriter out = new PrintWriter(new File(dir, "screen.txt"), "UTF-8")) {
            texts(screen, out);
            if (dialog != null && dialog.isShowing()) {
                out.println("-- dialog --");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        // The bitmap takes the decor view's laid-out size, so it relies on setup having laid the
        // window out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            // Dims the screen with half-opaque black, then moves the origin so the dialog lands
            // centred: a 1080-wide screen and an 880-wide dialog give a shift of 100.
            canvas.drawColor(Color.argb(128, 0, 0, 0));
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream png = new FileOutputStream(new File(dir, "screen.png"))) {
            // PNG is lossless, so the quality of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("[start] " + activity.getClass().getSimpleName() + ": target/start/screen.txt, target/start/screen.png");
    }
}
