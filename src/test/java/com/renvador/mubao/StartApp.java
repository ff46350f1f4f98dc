package com.renvador.mubao;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * The README's start command: Robolectric hosts the app. It launches LaunchActivity, starts each
 * activity the app asks for as Android would, prints what each screen shows and saves a PNG of the
 * last screen to target/start.png. It plays the host only: no button is pressed.
 * Run with the stand-in server: bash stubs/with-server.sh mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    @Test
    public void start() throws Exception {
        Activity current = start(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        show(current);
        // Ends after 5 seconds with no new activity. Each start restarts the window.
        long quietUntil = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < quietUntil) {
            idle();
            // Real time must pass so work on other threads, such as network replies, can finish
            // between idles.
            Thread.sleep(50);
            Intent next = nextStarted();
            // Intents without a component, such as a browser link, are only printed and never
            // started.
            if (next != null && next.getComponent() != null) {
                current = start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
                show(current);
                quietUntil = System.currentTimeMillis() + 5000;
            } else if (next != null) {
                System.out.println("== the app asks Android to open " + next);
            }
        }
        View screen = current.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog takes the place of the activity in the PNG.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog: " + texts(dialog.getWindow().getDecorView()));
            screen = dialog.getWindow().getDecorView();
        }
        // createBitmap throws on a zero width or height, which an unmeasured view has.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/start.png");
    }

    private static void show(Activity activity) {
        idle();
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + texts(activity.getWindow().getDecorView()));
    }
}
