/*
 * Drives the whole client from one screen. onCreate wires the four buttons and starts the update
 * check with a Handler whose callback is this activity, so the check's outcome comes back in
 * handleMessage. Only then are the install report, number check and device query queued on the
 * shared TaskManager. Every request names this activity as its listener, so each finished task
 * returns to the matching onResult, which appends a line to the results view, or to onTaskFinished
 * on failure. A successful device query in turn queues the download of its picture.
 */
package com.example.unlock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.unlock.cache.DownloadTask;
import com.example.unlock.cache.ImageDownloadListener;
import com.example.unlock.cache.ImageDownloadTask;
import com.example.unlock.cache.TaskManager;
import com.example.unlock.model.DeviceInfo;
import com.example.unlock.update.ApplyUnlockListener;
import com.example.unlock.update.ApplyUnlockRequest;
import com.example.unlock.update.DeviceQueryListener;
import com.example.unlock.update.DeviceQueryRequest;
import com.example.unlock.update.InstallListener;
import com.example.unlock.update.InstallRequest;
import com.example.unlock.update.NumberListener;
import com.example.unlock.update.NumberRequest;
import com.example.unlock.update.UnlockClickListener;
import com.example.unlock.update.UnlockClickRequest;
import com.example.unlock.update.UnlockFailedListener;
import com.example.unlock.update.UnlockFailedRequest;
import com.example.unlock.update.UnlockSuccessListener;
import com.example.unlock.update.UnlockSuccessRequest;
import com.example.unlock.update.UpdateManager;
import com.example.unlock.update.UpdateMessageHandler;

/**
 * The start: checks for an update, then reports the install, runs the number check and looks up
 * this phone's device and its picture. Its buttons send the unlock reports.
 */
public class MainActivity extends Activity implements Handler.Callback, View.OnClickListener,
        DeviceQueryListener, InstallListener, NumberListener, ApplyUnlockListener, UnlockClickListener,
        UnlockSuccessListener, UnlockFailedListener, ImageDownloadListener {
    /**
     * Running log of outcomes: each finished task adds one line, and earlier lines are never
     * replaced.
     */
    private TextView results;
    private ImageView picture;
    /**
     * Free text typed by the user; it is read only when the failure report is sent.
     */
    private EditText logs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        results = (TextView) findViewById(R.id.results);
        picture = (ImageView) findViewById(R.id.device_picture);
        logs = (EditText) findViewById(R.id.unlock_logs);
        findViewById(R.id.apply_unlock).setOnClickListener(this);
        findViewById(R.id.unlock_click).setOnClickListener(this);
        findViewById(R.id.unlock_success).setOnClickListener(this);
        findViewById(R.id.unlock_failed).setOnClickListener(this);
        // Passing this activity as the Handler.Callback routes the checker's messages to
        // handleMessage; no other task is queued until one of them arrives.
        new UpdateManager(this, new Handler(this), new UpdateMessageHandler(this)).checkUpdate();
    }

    /**
     * UpdateManager's callbacks: 10 (no update, or later) and 11 (the check failed) go on.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Any other what value is consumed and ignored, so the three startup tasks run only after
        // a 10 or an 11; returning true marks every message as handled.
        if (msg.what == 10 || msg.what == 11) {
            TaskManager.getInstance().submit(new InstallRequest(this, this));
            TaskManager.getInstance().submit(new NumberRequest(this, this));
            TaskManager.getInstance().submit(new DeviceQueryRequest(this, this));
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.apply_unlock) {
            TaskManager.getInstance().submit(new ApplyUnlockRequest(this, this));
        } else if (id == R.id.unlock_click) {
            TaskManager.getInstance().submit(new UnlockClickRequest(this, this));
        } else if (id == R.id.unlock_success) {
            TaskManager.getInstance().submit(new UnlockSuccessRequest(this, this));
        } else if (id == R.id.unlock_failed) {
            // The log text is copied at click time, so later edits to the box do not reach this
            // report.
            UnlockFailedRequest request = new UnlockFailedRequest(this, this);
            request.logs = logs.getText().toString();
            TaskManager.getInstance().submit(request);
        }
    }

    private void show(DownloadTask task, String text) {
        // Prefixes the task's class name, so a finished UnlockClickRequest whose status is SUCCESS
        // shows as "UnlockClickRequest: SUCCESS".
        results.append(task.getClass().getSimpleName() + ": " + text + "\n");
    }

    @Override
    public void onResult(DeviceQueryRequest request) {
        DeviceInfo device = request.device;
        show(request, "deviceId=" + device.deviceId + " model=" + device.modelName + " product="
                + device.productName + " brand=" + device.brand + " CPU=" + device.cpu + " network="
                + device.networkType + " applyUnlockCount=" + device.applyUnlockCount);
        // The picture can only be fetched after the device is known, since its address comes from
        // this reply; the image arrives in onResult(Bitmap).
        TaskManager.getInstance().submit(new ImageDownloadTask(device.imageUrl, this));
    }

    @Override
    public void onResult(Bitmap bitmap) {
        picture.setImageBitmap(bitmap);
    }

    @Override
    public void onResult(InstallRequest request) {
        show(request, request.status);
    }

    @Override
    public void onResult(NumberRequest request) {
        show(request, request.status);
    }

    @Override
    public void onResult(ApplyUnlockRequest request) {
        show(request, request.status);
    }

    @Override
    public void onResult(UnlockClickRequest request) {
        show(request, request.status);
    }

    @Override
    public void onResult(UnlockSuccessRequest request) {
        show(request, request.status);
    }

    @Override
    public void onResult(UnlockFailedRequest request) {
        show(request, request.status);
    }

    @Override
    public void onTaskFinished(DownloadTask task) {
        // Failures of every task land here; for example, a reply with status 500 shows as
        // "DeviceQueryRequest: Internal Server Error (500)".
        show(task, task.errorMessage + " (" + task.statusCode + ")");
    }
}
