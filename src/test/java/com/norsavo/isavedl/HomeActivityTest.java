/*
 * Robolectric tests that drive HomeActivity and the screens it opens, pointing the "statusUrl"
 * preference at a StandInServer or at a silent loopback socket before the screen is built. They
 * check when the viewDown section becomes visible and what the stored "setup" flag holds, that the
 * site and file buttons start MainActivity and FileViewer with the right extras, and what the
 * static HTTP helpers return. Every test that builds the screen writes its address first, then
 * waits for the status dialog to close through MainActivityTest.awaitClosed.
 */
package com.norsavo.isavedl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * The preferences file the app reads; tests write "statusUrl" here and read back the "setup"
     * flag the status check stores.
     */
    private final SharedPreferences preferences =
            RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);

    // Opens the screen and waits for its status check, whose answer comes on the main looper.
    private HomeActivity launch() throws InterruptedException {
        return checked(Robolectric.buildActivity(HomeActivity.class).setup().get());
    }

    /**
     * Takes an already built screen, so a test can first look at it while the status request is
     * still pending and only then wait.
     */
    private static HomeActivity checked(HomeActivity home) throws InterruptedException {
        MainActivityTest.awaitClosed(home.dialog);
        return home;
    }

    @Test
    public void startsWithItsButtonsWhileTheStatusWaitsAndHidesTheSectionWhenItFails() throws Exception {
        // A status address that takes the request and answers nothing until it closes, at the
        // latest after ten seconds.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // Bounds the wait to ten seconds if the test stops before it closes the socket itself; the
        // backlog of one is enough for the single status request.
        new Thread(() -> {
            try {
                Thread.sleep(10000);
                silent.close();
            } catch (Exception ignored) {
            }
        }).start();
        preferences.edit().putString("statusUrl", "http://127.0.0.1:" + silent.getLocalPort()).commit();
        // Built without checked, so the assertions below see the screen while the request still
        // hangs.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        assertTrue(home.dialog.isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.goBox).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.godBox).getVisibility());
        silent.close();
        // Closing the socket makes the request fail, which closes the dialog and leaves the
        // section hidden.
        assertNotEquals(View.VISIBLE, checked(home).findViewById(R.id.viewDown).getVisibility());
        // With a default of false, this passes whether false was stored or nothing was.
        assertFalse(preferences.getBoolean("setup", false));
    }

    @Test
    public void aValidStatusShowsTheSectionAndLaterLaunchesShowItWithoutARequest() throws Exception {
        String server = StandInServer.start();
        preferences.edit().putString("statusUrl", server).commit();
        assertEquals(View.VISIBLE, launch().findViewById(R.id.viewDown).getVisibility());
        // A 200 answer stores true.
        assertTrue(preferences.getBoolean("setup", false));

        // A request now would answer 404 and store false.
        preferences.edit().putString("statusUrl", server + "/missing").commit();
        // The section shows and the flag stays true although the address would now answer 404, so
        // a stored true skips the request.
        assertEquals(View.VISIBLE, launch().findViewById(R.id.viewDown).getVisibility());
        assertTrue(preferences.getBoolean("setup", false));
    }

    @Test
    public void anErrorStatusStoresFalseAndKeepsTheSectionHidden() throws Exception {
        preferences.edit().putString("statusUrl", StandInServer.start() + "/missing").commit();

        assertNotEquals(View.VISIBLE, launch().findViewById(R.id.viewDown).getVisibility());
        // The default of true makes this pass only if false was actually stored.
        assertFalse(preferences.getBoolean("setup", true));
    }

    @Test
    public void aSiteButtonOpensTheDownloadScreenWithItsTitleAndIcon() throws Exception {
        HomeActivity home = launch();
        home.findViewById(R.id.goDown2).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // goDown2 carries tag 2, which MainActivity turns into the YouTube title and icon.
        assertEquals(2, next.getIntExtra("tag", 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("تنزيل من يوتيوب", main.getTitle().toString());
        ImageView icon = main.findViewById(R.id.img_icon);
        assertEquals(R.drawable.ic_youtube, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Tag 6 falls back to the app name as title.
        MainActivity other = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tag", 6)).setup().get();
        assertEquals(home.getString(R.string.app_name), other.getTitle().toString());
    }

    @Test
    public void theFileButtonsListTheSavedFilesOfTheirKind() throws Exception {
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // One file for each accepted extension, plus a .txt that neither list takes.
        for (String name : new String[]{"a.mp4", "b.3gp", "c.m4a", "d.mp3", "e.txt"}) {
            new File(downloads, name).createNewFile();
        }
        HomeActivity home = launch();

        home.findViewById(R.id.godBox).performClick();
        FileViewer videos = Robolectric.buildActivity(FileViewer.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Only .mp4 and .3gp, in sorted name order.
        assertArrayEquals(new Object[]{"a.mp4", "b.3gp"}, items(videos));
        // Position 1 is b.3gp, so the view intent points at that file with the video type.
        shadowOf((ListView) videos.findViewById(R.id.list)).performItemClick(1);
        Intent view = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(downloads, "b.3gp")), view.getData());
        assertEquals("video/*", view.getType());

        home.findViewById(R.id.goBox).performClick();
        FileViewer audio = Robolectric.buildActivity(FileViewer.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertArrayEquals(new Object[]{"c.m4a", "d.mp3"}, items(audio));
    }

    /**
     * Reads the adapter's items in list order so they can be compared as an array.
     */
    private static Object[] items(FileViewer viewer) {
        ListView list = viewer.findViewById(R.id.list);
        Object[] items = new Object[list.getCount()];
        for (int i = 0; i < items.length; i++) {
            items[i] = list.getItemAtPosition(i);
        }
        return items;
    }

    @Test
    public void theHttpHelpersReadStatusAndBody() throws Exception {
        String server = StandInServer.start();

        assertEquals(200, HomeActivity.getHTTPResponseStatusCode(server + "/"));
        assertEquals(404, HomeActivity.getHTTPResponseStatusCode(server + "/missing"));
        assertEquals("mp3 of http://a/b", HomeActivity.getResponseFromHttpUrl(new URL(server + "/get/?url=http://a/b&type=mp3")));
        // The root address answers with an empty body, for which the helper returns null.
        assertNull(HomeActivity.getResponseFromHttpUrl(new URL(server + "/")));
    }
}
