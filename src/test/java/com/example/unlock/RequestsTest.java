/*
 * Drives each request class straight through TaskManager, without an activity, against a local
 * TestServer, and checks both what it sends and how the reply reaches its listener. One Recorder
 * acts as the listener for every task. run clears it, submits the task and waits for either a
 * result or a failure, so a single test can run several tasks one after another. The path
 * constants are shared with MainActivityTest.
 */
package com.example.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;


import com.example.unlock.cache.DownloadTask;
import com.example.unlock.cache.ImageDownloadListener;
import com.example.unlock.cache.ImageDownloadTask;
import com.example.unlock.cache.TaskManager;
import com.example.unlock.model.DeviceInfo;
import com.example.unlock.update.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestsTest {
    static final String DEVICE = "/unlocknetwork/device/clientGetDeviceByModelName.do";
    static final String APPLY = "/unlocknetwork/apply/";
    static final String NUMBER = "/ubase/4gassistant/GetNumberForAndorid.asp";

    @Rule
    public final TestServer server = new TestServer(8080);
    private final Recorder recorder = new Recorder();
    private final Context context = RuntimeEnvironment.getApplication();

    private void run(DownloadTask task) throws InterruptedException {
        // Both fields are reset first; otherwise the previous task's outcome would end the wait at
        // once.
        recorder.result = null;
        recorder.failed = null;
        TaskManager.getInstance().submit(task);
        TestServer.await(() -> recorder.result != null || recorder.failed != null);
    }

    @Test
    public void deviceQueryFillsDeviceInfoAndNeedsADevice() throws Exception {
        // applyUnlockCount arrives as the string "5" and must still come out as the Long 5; the
        // JSON key CPU maps to the cpu field.
        server.reply(DEVICE, 200, "{\"status\":\"SUCCESS\",\"device\":{\"deviceId\":7,\"modelName\":\"robolectric\","
                + "\"productName\":\"robo\",\"brand\":\"Android\",\"CPU\":\"arm\",\"networkType\":\"WCDMA\","
                + "\"imageUrl\":\"http://127.0.0.1:8080/images/7.png\",\"applyUnlockCount\":\"5\"}}");
        DeviceQueryRequest request = new DeviceQueryRequest(recorder, context);
        run(request);
        assertSame(request, recorder.result);
        // The query is keyed by the model name, which this test expects to be "robolectric".
        assertTrue(server.received.get(DEVICE).contains("modelName=robolectric"));
        DeviceInfo device = request.device;
        assertEquals(7L, device.deviceId);
        assertEquals("robolectric", device.modelName);
        assertEquals("robo", device.productName);
        assertEquals("Android", device.brand);
        assertEquals("arm", device.cpu);
        assertEquals("WCDMA", device.networkType);
        assertEquals("http://127.0.0.1:8080/images/7.png", device.imageUrl);
        assertEquals(Long.valueOf(5), device.applyUnlockCount);

        // A SUCCESS status without a device object still counts as a failure: the listener gets
        // onTaskFinished, and device stays null.
        server.reply(DEVICE, 200, "{\"status\":\"SUCCESS\"}");
        DeviceQueryRequest empty = new DeviceQueryRequest(recorder, context);
        run(empty);
        assertSame(empty, recorder.failed);
        assertNull(empty.device);
    }

    @Test
    public void reportsReachTheirPathsWithTheDevice() throws Exception {
        UnlockFailedRequest failed = new UnlockFailedRequest(recorder, context);
        failed.logs = "unlock step 3 failed";
        // Each report is paired by index with the path it must post to.
        DownloadTask[] reports = {new ApplyUnlockRequest(recorder, context), new InstallRequest(recorder, context),
                new UnlockClickRequest(recorder, context), new UnlockSuccessRequest(recorder, context), failed};
        String[] paths = {"clientApplyForUnlock.do", "clientInstall.do", "clientUnlockClick.do",
                "clientUnlockSuccess.do", "clientUnlockFailed.do"};
        for (int i = 0; i < reports.length; i++) {
            server.reply(APPLY + paths[i], 200, "{\"status\":\"SUCCESS\"}");
            run(reports[i]);
            assertSame(paths[i], reports[i], recorder.result);
            String sent = server.received.get(APPLY + paths[i]);
            // Every report must carry the model name and clientVersion 1.0.
            assertTrue(sent, sent.contains("modelName=robolectric") && sent.contains("clientVersion=1.0"));
        }
        // Only the failure report also carries the user's logs text.
        assertTrue(server.received.get(APPLY + paths[4]).contains("logs=unlock step 3 failed"));

        // Any status other than SUCCESS fails the task, and the status text itself becomes
        // errorMessage.
        server.reply(APPLY + paths[1], 200, "{\"status\":\"型号未登记\"}");
        InstallRequest refused = new InstallRequest(recorder, context);
        run(refused);
        assertSame(refused, recorder.failed);
        assertEquals("型号未登记", refused.errorMessage);
    }

    @Test
    public void numberCheckSendsAFreshKeyAndNeedsOne() throws Exception {
        // The number check goes to a second host on port 80, so a second server is started and
        // stopped by hand with before and after.
        TestServer auth = new TestServer(80);
        auth.before();
        try {
            // A body of "1" with a trailing newline passes; a body of "0" is refused.
            auth.reply(NUMBER, 200, "1\n");
            NumberRequest passed = new NumberRequest(recorder, context);
            run(passed);
            assertSame(passed, recorder.result);
            String first = auth.received.get(NUMBER);
            // The body must be exactly "unikey=" followed by 32 letters or digits and a trailing
            // '&'.
            assertTrue(first, first.matches("unikey=[A-Za-z0-9]{32}&"));

            auth.reply(NUMBER, 200, "0");
            NumberRequest refused = new NumberRequest(recorder, context);
            run(refused);
            assertSame(refused, recorder.failed);
            // The second request must carry a different key, which shows that a fresh key is drawn
            // for every request.
            assertTrue(!first.equals(auth.received.get(NUMBER)));
        } finally {
            auth.after();
        }
    }

    @Test
    public void serverErrorsReachTheListener() throws Exception {
        server.reply(DEVICE, 500, "");
        // More failures than the shared client has connections to a host: none may keep one.
        for (int i = 0; i < 3; i++) {
            DeviceQueryRequest failing = new DeviceQueryRequest(recorder, context);
            run(failing);
            assertSame(failing, recorder.failed);
            // A server error keeps the HTTP status as statusCode and its reason phrase as
            // errorMessage.
            assertEquals(500, failing.statusCode);
            assertEquals("Internal Server Error", failing.errorMessage);
        }

        // With the server stopped, the connection is refused, which must give statusCode -1 and
        // the fixed connection-failure message.
        server.after();
        DeviceQueryRequest refused = new DeviceQueryRequest(recorder, context);
        run(refused);
        assertSame(refused, recorder.failed);
        assertEquals(-1, refused.statusCode);
        assertEquals("连接服务器失败", refused.errorMessage);
    }

    @Test
    public void pictureReachesItsListenerAndTheCache() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4×4 PNG is used, so the bytes can decode into a Bitmap.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        server.reply("/images/7.png", 200, png.toByteArray());
        run(new ImageDownloadTask("http://127.0.0.1:8080/images/7.png", recorder));
        assertTrue(recorder.result instanceof Bitmap);
        // This is the same choice of folder the cache makes: the external cache dir when there is
        // one, otherwise the internal one. The saved file must be exactly the size of the served
        // bytes.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        assertEquals(png.size(), new File(dir, "imagecache/7.png").length());
    }

    /** Keeps what the last task handed to its listener. */
    static final class Recorder implements DeviceQueryListener, ApplyUnlockListener, InstallListener,
            UnlockClickListener, UnlockSuccessListener, UnlockFailedListener, NumberListener, ImageDownloadListener {
        /**
         * These fields are volatile because the tasks set them on other threads while the test
         * thread polls them.
         */
        volatile Object result;
        volatile DownloadTask failed;

        public void onResult(DeviceQueryRequest request) { result = request; }
        public void onResult(ApplyUnlockRequest request) { result = request; }
        public void onResult(InstallRequest request) { result = request; }
        public void onResult(UnlockClickRequest request) { result = request; }
        public void onResult(UnlockSuccessRequest request) { result = request; }
        public void onResult(UnlockFailedRequest request) { result = request; }
        public void onResult(NumberRequest request) { result = request; }
        public void onResult(Bitmap bitmap) { result = bitmap; }
        /**
         * Every failure, whatever the task, is recorded here; successes go to result.
         */
        public void onTaskFinished(DownloadTask task) { failed = task; }
    }
}
