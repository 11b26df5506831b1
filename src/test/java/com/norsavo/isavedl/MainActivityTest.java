package com.norsavo.isavedl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private String server;
    private MainActivity main;
    private ShadowDownloadManager downloads;

    @Before
    public void openTheDownloadScreen() throws Exception {
        server = StandInServer.start();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE)
                .edit().putString("serverUrl", server).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Records every request the screen queues, so tests can look one up by id.
        downloads = shadowOf(main.getSystemService(DownloadManager.class));
    }

    // Types the text and taps the download button; a request that is sent ends when its progress
    // dialog closes, as Volley answers on the main looper.
    private void ask(String text) throws InterruptedException {
        ((EditText) main.findViewById(R.id.textfiled)).setText(text);
        main.findViewById(R.id.btnDownload).performClick();
        // When no request is sent, the latest dialog is null and the wait ends at once.
        awaitClosed(ShadowDialog.getLatestDialog());
    }

    // Idles the main looper, where the app's network answers arrive, until the dialog closes.
    static void awaitClosed(Dialog progress) throws InterruptedException {
        // At most 200 rounds of 25 ms, about five seconds; a null or already closed dialog ends
        // the loop immediately.
        for (int i = 0; progress != null && progress.isShowing() && i < 200; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the dialog is still showing after the last round.
        assertFalse(progress != null && progress.isShowing());
    }

    private ShadowAlertDialog sheet() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void anEmptyFieldOrNoNetworkSendsNoRequest() throws Exception {
        ask("");
        assertEquals("خطأ- يجب ادخال الرابط", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // A null active network counts as no connection, so the toast comes without a request.
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ask("https://vimeo.com/clips/sunset");
        assertEquals("يرجى الاتصال بالانترنت!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLinkListsItsFormatsAndThePickedOneIsQueuedUnderItsName() throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        ask("https://vimeo.com/clips/sunset");
        // The server sends seven labels; the sheet lists five of them, leaving out webm and "mp4
        // no sound", then the cancel action last.
        assertArrayEquals(new CharSequence[]{"mp4 HD", "mp4 SD", "m4a", "mp3", "3gp", "الغاء الامر"}, sheet().getItems());
        sheet().clickOnItem(0);
        assertEquals(1, downloads.getRequestCount());
        // queueId holds the id of the most recently queued request.
        ShadowDownloadManager.ShadowRequest mp4 = shadowOf(downloads.getRequest(main.queueId));
        // The format's id is the server's /get/ address with the link and label URL-encoded.
        assertEquals(Uri.parse(server + "/get/?url=https%3A%2F%2Fvimeo.com%2Fclips%2Fsunset&type=mp4+HD"), mp4.getUri());
        // The file name is the title "sunset" plus the extension that belongs to the picked
        // format.
        assertEquals(Uri.fromFile(new File(folder, "sunset.mp4")), mp4.getDestination());

        ask("https://vimeo.com/clips/sunset");
        // Item 2 is m4a, so it is saved as sunset.m4a.
        sheet().clickOnItem(2);
        assertEquals(Uri.fromFile(new File(folder, "sunset.m4a")), shadowOf(downloads.getRequest(main.queueId)).getDestination());

        ask("https://vimeo.com/clips/sunset");
        // Item 5 is cancel: nothing new is queued and the sheet closes.
        sheet().clickOnItem(5);
        assertEquals(2, downloads.getRequestCount());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aTextThatIsNoLinkGivesTheErrorToast() throws Exception {
        // "sunset" is no http or https link, so the server answers 400 and the error toast shows.
        ask("sunset");
        assertEquals("هنالك خطا .. حاول لاحقاً", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCompletionBroadcastToastsTheStatusOfTheQueuedDownload() {
        // Download_Click with null queues a request directly, without going through the format
        // sheet.
        main.Download_Click(null);
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(main.queueId));
        assertEquals("www.saveitoffline.com", request.getUri().getHost());

        // The screen opened again, whose own receiver has queued nothing, hears it as well.
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent finished = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, main.queueId);
        // The receiver reads the status from the queued request when the broadcast arrives.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        main.sendBroadcast(finished);
        // The broadcast is delivered only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("تم التنزيل والحفظ في  التنزيلات ", ShadowToast.getTextOfLatestToast());

        // Reusing the same id with a failed status gives the failure toast.
        request.setStatus(DownloadManager.STATUS_FAILED);
        main.sendBroadcast(finished);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("فشل  التنزيل  ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theOtherPublicCalls() throws Exception {
        main.findViewById(R.id.btnShowDownload).performClick();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf(main).getNextStartedActivity().getAction());

        File file = new File(main.getCacheDir(), "sunset.mp3");
        // Writes the /get/ body, "mp3 of" and the link, into the file.
        MainActivity.saveFileFromUrlWithCommonsIO(file.getPath(), server + "/get/?url=http://a/sunset&type=mp3");
        assertEquals("mp3 of http://a/sunset", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        assertEquals("RShCk-a64ho", MainActivity.getVideoId("https://www.youtube.com/watch?v=RShCk-a64ho"));
    }
}
