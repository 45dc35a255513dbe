/*
 * Downloads the update package to external storage on a worker thread and saves it under the same
 * versioned .apk name that UpdateHandler later opens. Progress goes into the manager's progress
 * field and is announced with message 1. End of stream sends message 2, which starts installation,
 * and the loop also stops once the cancel button sets cancelled. Missing storage or an I/O failure
 * sends a toast code and callback code 11, and every path dismisses the progress dialog.
 */
package com.example.unlock.update;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class DownloadThread extends Thread {
    private UpdateManager manager;

    DownloadThread(UpdateManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        try {
            boolean canWite = Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState());
            // Runs only when external storage is mounted; otherwise toast code -1 shows the
            // missing-storage prompt.
            if (canWite) {
                final String sdpDir = Environment
                        .getExternalStorageDirectory()
                        + "/";
                manager.downloadDir = sdpDir + "download";
                URL url = new URL((String) manager.resultMap
                        .get("downloadurl"));
                HttpURLConnection con = (HttpURLConnection) url
                        .openConnection();
                con.connect();

                int length = con.getContentLength();
                InputStream is = con.getInputStream();
                File file = new File(manager.downloadDir);
                if (!file.exists()) {
                    file.mkdir();
                }
                File apkFile = new File(manager.downloadDir, "2131427341"
                        + manager.resultMap
                                .get("version") + ".apk");
                FileOutputStream fos = new FileOutputStream(apkFile);
                int count = 0;
                byte buf[] = new byte[1024];

                do {
                    int numread = is.read(buf);
                    count += numread;
                    // Percentage of the content length read so far: 512 of 2048 bytes gives
                    // (512/2048)*100 = 25.
                    manager.progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    manager.updateHandler.sendEmptyMessage(1);
                    // A non-positive read ends the loop after progress is posted and message 2
                    // reports completion.
                    if (numread <= 0) {
                        // 下载完成通知安装
                        manager.updateHandler.sendEmptyMessage(2);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!manager.cancelled);

                fos.close();
                is.close();
            } else {
                manager.toastHandler.sendEmptyMessage(-1);
                manager.callbackHandler.sendEmptyMessage(11);
            }
        } catch (MalformedURLException e) {
            manager.toastHandler.sendEmptyMessage(-3);
            manager.callbackHandler.sendEmptyMessage(11);
            e.printStackTrace();
        } catch (IOException e) {
            manager.toastHandler.sendEmptyMessage(-3);
            manager.callbackHandler.sendEmptyMessage(11);
            e.printStackTrace();
        }
        // 取消下载对话框显示
        manager.progressDialog.dismiss();
    }
}
