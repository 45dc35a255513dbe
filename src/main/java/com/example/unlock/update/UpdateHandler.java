/*
 * Runs on the looper of the thread that created it and dispatches the manager's work. Message 0
 * parses the server reply, 1 copies download progress to the bar, and 2 starts the download-count
 * report and opens the downloaded package for installation.
 */
package com.example.unlock.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import java.io.File;

final class UpdateHandler extends Handler {
	final UpdateManager manager;

	UpdateHandler(UpdateManager updateManager) {
		manager = updateManager;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			manager.handleResponse((String) message.obj);
			break;
		case 1:
			manager.progressBar.setProgress(manager.progress);
			break;
		case 2:
			new DownloadCountThread(this).start();
			// 下载完成后安装 apk
			File file = new File(manager.downloadDir, "2131427341" + manager.resultMap
					.get("version") + ".apk");
			if (file.exists()) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.setDataAndType(Uri.parse("file://" + file.toString()),
						"application/vnd.android.package-archive");
				manager.context.startActivity(i);
			}
		default:
			break;
		}
	}
}
