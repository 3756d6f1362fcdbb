package com.ixvelia.wype;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubs.content.ContentServer;

/**
 * The start (README): runs the content stand-in, launches the manifest's launcher activity under
 * Robolectric, prints the screen shown with its visible texts and writes target/start-screen.png.
 * Not a test: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Runs as a JUnit test.
     */
    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port.
        ContentServer server = ContentServer.start(0);
        try {
            KioskLaunch.pointAt(server);
            Activity activity = KioskLaunch.start(KioskLaunch.launcherIntent()).get();
            // The condition never holds, so content gets the full 8 s to arrive.
            KioskLaunch.settle(8000, () -> false);

            View decor = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            KioskLaunch.visibleTexts(decor, texts);
            System.out.println("Screen shown: " + activity.getClass().getName());
            for (String text : texts) {
                System.out.println("  " + text);
            }
            // The latest dialog may belong to an earlier activity, so it is printed only while
            // showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                List<String> dialogTexts = new ArrayList<>();
                KioskLaunch.visibleTexts(dialog.getWindow().getDecorView(), dialogTexts);
                System.out.println("Dialog shown: " + dialogTexts);
            }

            // createBitmap throws on a zero width or height, which a window not yet laid out can
            // have.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
            // A first draw starts the covers' cross-fade; the second shows them faded in.
            decor.draw(new Canvas(bitmap));
            KioskLaunch.settle(1000, () -> false);
            decor.draw(new Canvas(bitmap));
            // Relative to the working directory, whose target folder must exist.
            File file = new File("target/start-screen.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            // Stops the server even when a step throws.
            server.stop();
        }
    }
}
