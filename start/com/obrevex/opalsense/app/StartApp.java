package com.obrevex.opalsense.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.obrevex.opalsense.app.activity.MainActivity;
import com.obrevex.opalsense.standin.OpalSite;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in its host, Robolectric, as Android does: the Application, then MainActivity from
 * the launcher intent, with the Opal website stand-in on loopback. It asserts nothing; it writes
 * what the screen shows to target/start-screenshot.png. Run it with `mvn -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        OpalSite site = OpalSite.start(Paths.get("stubs/site/opal-site.json"));
        System.setProperty("opalsense.site", site.url());
        System.setProperty("opalsense.reports", site.reportUrl());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            ShadowLooper.idleMainLooper();

            View screen = activity.getWindow().getDecorView();
            // NATIVE graphics mode makes draw put real pixels into the bitmap; the qualifiers give
            // a 360 by 640 dp screen at xhdpi.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start-screenshot.png")) {
                // PNG is lossless, so the quality value of 100 is ignored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Opal website stand-in at " + site.url() + "; screen written to target/start-screenshot.png");
        } finally {
            site.stop();
        }
    }
}
