package com.teldevio.home;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import standin.StandIns;

/**
 * The start as a phone does it, against every stand-in: prints the screen reached with its texts and writes
 * target/screen.png. Its name is outside Surefire's default test names, so only -Dtest=RunApp runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class RunApp {

    @Test
    public void run() throws Exception {
        StandIns standIns = StandIns.start("IRC0001", "Sprite-6", "IRRIGATION_CONTROLLER", 6);
        try {
            standIns.pointApp();
            Phone.bindMqttService();
            Activity screen = Phone.launch(3000);

            System.out.println("Screen: " + screen.getClass().getName());
            View decor = screen.getWindow().getDecorView();
            for (String text : Phone.texts(decor, new ArrayList<>())) {
                System.out.println("  " + text);
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/screen.png");
        } finally {
            standIns.stop();
        }
    }
}
