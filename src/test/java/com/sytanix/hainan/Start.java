package com.sytanix.hainan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start of the program (README): starts the stand-in backend, then the app under Robolectric
 * from its launcher as a new user would, on a phone, or on a tablet with -Dtablet=true. Writes a
 * PNG of the window that opens to target/start-phone.png (or start-tablet.png) and prints the texts
 * it shows. Not part of the test suite: run it with -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String device = Boolean.getBoolean("tablet") ? "tablet" : "phone";
        if (device.equals("tablet")) {
            RuntimeEnvironment.setQualifiers("xlarge-land");
        }
        App.logout();
        Activity shell = App.start();
        View window = shell.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/start-" + device + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + shell.getClass().getSimpleName() + " on a " + device
                + ", backend at " + System.getProperty("hainan.server") + ", picture: " + png);
        System.out.println(App.texts(shell));
    }
}
