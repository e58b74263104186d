/*
 * One test that uses the package's launch intent for its printed class name but always builds
 * LoginActivity itself. It prints the screen's labels and field hints, then draws the decor view
 * into a bitmap.
 */
package com.telsaza;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stand-in server, then the app's launcher screen,
 * prints what the screen shows and saves a picture of it as target/login.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.telsaza");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Runs the work posted during setup before the view tree is read.
        ShadowLooper.idleMainLooper();

        View screen = login.getWindow().getDecorView();
        System.out.println("== " + launch.getComponent().getClassName() + " shows:");
        System.out.print(TestSupport.allText(screen));
        for (int id : new int[]{R.id.username, R.id.password}) {
            System.out.println("[field] " + ((EditText) login.findViewById(id)).getHint());
        }
        // With the configured qualifiers the screen is 720 by 1280 pixels (360 by 640 dp at
        // xhdpi's factor of 2).
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and the write fails if target does not
        // exist there.
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture of the screen: target/login.png");
    }
}
