package com.norsavo.isavedl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import standin.StandInServer;

/**
 * The app's start: starts the stand-in server and points the app's settings at it, then opens
 * the launcher activity that the manifest names, as Android's launcher would, prints the screen's
 * title and buttons and saves it as target/home.png. Run it with mvn -B test -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String server = StandInServer.start();
        app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit()
                .putString("statusUrl", server).putString("serverUrl", server).commit();
        // Reads the manifest's MAIN/LAUNCHER activity; without one this is null and the next line
        // throws.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up from the manifest, so the run follows whatever activity it names.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity home = Robolectric.buildActivity(type, launch).setup().get();
        // The status check answers on the main looper; wait until its dialog closes.
        MainActivityTest.awaitClosed(ShadowDialog.getLatestDialog());

        System.out.println("Title: " + home.getTitle());
        print(home.findViewById(android.R.id.content));
        View screen = home.getWindow().getDecorView();
        // setup() has laid the window out; a width or height of 0 would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, the module root under Maven, where target
        // already exists.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/home.png");
    }

    private static void print(View view) {
        // A hidden view and everything inside it is skipped, so buttons of a hidden section are
        // not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Button) {
            System.out.println("Button: " + ((Button) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
