/*
 * Dialog button handler that first closes its dialog, then asks the UpdateManager to show its
 * progress dialog, passing false.
 */
package com.example.unlock.update;

import android.content.DialogInterface;

final class ForceUpdateListener implements DialogInterface.OnClickListener {
	private UpdateManager manager;

	ForceUpdateListener(UpdateManager manager) {
		this.manager = manager;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// 显示下载对话框,false:强制更新
		manager.showProgressDialog(false);
	}
}
