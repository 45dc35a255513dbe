/*
 * Runs MainActivity under Robolectric against a local TestServer on port 8080 and checks the
 * update check and what follows from it. The cases are the optional and forced dialogs, a failed
 * or empty reply that still leads on to the device query, the package download with its count
 * report and install intent, the missing SD card, and the startup device display followed by a
 * button report. Each test stubs replies by path before launching. It then polls with
 * TestServer.await, because the requests finish on other threads.
 */
package com.example.unlock;

import static com.example.unlock.RequestsTest.APPLY;
import static com.example.unlock.RequestsTest.DEVICE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Paths the update checker posts to; replies are stubbed, and requests recorded, under these
     * keys.
     */
    private static final String ASK = "/ServerCU/clientUpdate!askUpgrade.unicom";
    private static final String COUNT = "/ServerCU/clientUpdate!downloadCount.unicom";

    @Rule
    public final TestServer server = new TestServer(8080);
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Stubs the update reply with the given resultcode plus a fixed upid 17, version 1.1 and
     * download URL. It then builds the activity through setup(), which runs onCreate and so starts
     * the check.
     */
    private MainActivity launch(int resultcode) {
        server.reply(ASK, 200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upgrade><resultcode>" + resultcode
                + "</resultcode><upid>17</upid><version>1.1</version><versiondesc>修复解锁;提高速度</versiondesc>"
                + "<downloadurl>http://127.0.0.1:8080/download/u.apk</downloadurl></upgrade>");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private AlertDialog awaitDialog() throws InterruptedException {
        // Polls until some alert dialog has been shown, because the check replies on another
        // thread and no dialog exists right after launch.
        TestServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void awaitToast(int text) throws InterruptedException {
        // Waits for the latest toast to carry the given string, then asserts it, so a timeout
        // fails with the expected text in the message.
        TestServer.await(() -> app.getString(text).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void optionalUpdateAsksAndLaterGoesOn() throws Exception {
        // resultcode 1 gives the optional dialog: its title carries the version from the reply,
        // and the ';' in the description is shown as a line break.
        launch(1);
        AlertDialog dialog = awaitDialog();
        assertEquals("有新的版本 V1.1", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("修复解锁\n提高速度"));
        assertEquals(app.getString(R.string.soft_update_later), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        // The check's request carries the package name as appId and the versionName 1.0 as
        // appVersion.
        assertTrue(server.received.get(ASK).contains("appId=com.example.unlock&appVersion=1.0"));

        // Pressing the later button must lead on to the startup tasks, which shows up as the
        // device query reaching the server.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TestServer.await(() -> server.received.containsKey(DEVICE));
        assertTrue(server.received.containsKey(DEVICE));
    }

    @Test
    public void forcedUpdateCannotBeCancelled() throws Exception {
        // resultcode 2 gives the forced dialog, which must not be cancelable, so back cannot skip
        // the update.
        launch(2);
        AlertDialog dialog = awaitDialog();
        assertEquals(app.getString(R.string.soft_update_info), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(app.getString(R.string.soft_force_update_info)));
        assertFalse(shadowOf(dialog).isCancelable());
    }

    @Test
    public void failedCheckToastsAndGoesOn() throws Exception {
        // A 500 reply toasts the no-data message and still leads on, just as handleMessage goes on
        // after a failed check.
        server.reply(ASK, 500, "");
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitToast(R.string.no_data_input);
        TestServer.await(() -> server.received.containsKey(DEVICE));
        assertTrue(server.received.containsKey(DEVICE));
    }

    @Test
    public void emptyElementsInTheReplyToastAndGoOn() throws Exception {
        // Elements that are present but empty are treated like a failed check, not like "no
        // update".
        server.reply(ASK, 200, "<upgrade><resultcode></resultcode><upid/><version/><versiondesc/><downloadurl/></upgrade>");
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitToast(R.string.no_data_input);
        TestServer.await(() -> server.received.containsKey(DEVICE));
        assertTrue(server.received.containsKey(DEVICE));
    }

    @Test
    public void updateDownloadsReportsAndInstalls() throws Exception {
        // Mounted storage lets the download write its file; the server hands back these exact
        // bytes as the package.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        byte[] apk = "the new package".getBytes("UTF-8");
        server.reply("/download/u.apk", 200, apk);
        launch(1);
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Both the install intent and the downloadCount report come from the background download,
        // so the test waits for both of them.
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null && server.received.containsKey(COUNT));

        // The file must hold exactly the served bytes, the count report must name upid 17 from the
        // reply, and the install intent must open that file as a package archive.
        File file = new File(Environment.getExternalStorageDirectory(), "download/21314273411.1.apk");
        assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
        assertTrue(server.received.get(COUNT).contains("upid=17"));
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("file://" + file, install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void updateWithoutSdCardToasts() throws Exception {
        // With storage removed, confirming the update only toasts the absent-card message.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        launch(1);
        awaitDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitToast(R.string.prompt_info_sdcard_absent);
    }

    @Test
    public void startShowsTheDeviceAndItsPictureAndSendsReports() throws Exception {
        // A device reply with only some fields filled. Its imageUrl points back at the local
        // server, which serves the picture file from stubs/.
        server.reply(DEVICE, 200, "{\"status\":\"SUCCESS\",\"device\":{\"deviceId\":7,\"modelName\":\"robolectric\","
                + "\"imageUrl\":\"http://127.0.0.1:8080/images/7.png\",\"applyUnlockCount\":2}}");
        server.reply("/images/7.png", 200, Files.readAllBytes(new File("stubs/device.png").toPath()));
        // resultcode 0 leads on to the startup tasks without any button press.
        MainActivity activity = launch(0);
        TextView results = activity.findViewById(R.id.results);
        ImageView picture = activity.findViewById(R.id.device_picture);
        TestServer.await(() -> picture.getDrawable() != null);
        assertNotNull(picture.getDrawable());
        assertTrue(results.getText().toString(), results.getText().toString().contains("deviceId=7 model=robolectric"));

        // The click report is stubbed only now; its line in the results view shows the reply
        // status as passed through onResult.
        server.reply(APPLY + "clientUnlockClick.do", 200, "{\"status\":\"SUCCESS\"}");
        activity.findViewById(R.id.unlock_click).performClick();
        TestServer.await(() -> results.getText().toString().contains("UnlockClickRequest: SUCCESS"));
        assertTrue(results.getText().toString().contains("UnlockClickRequest: SUCCESS"));
    }
}
