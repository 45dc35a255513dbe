/*
 * Dialog button handler that sets the manager's cancelled flag, which stops the download loop, and
 * then terminates the process.
 */
package com.example.unlock.update;

import android.content.DialogInterface;

final class CancelDownloadListener implements DialogInterface.OnClickListener {
	private UpdateManager manager;

	CancelDownloadListener(UpdateManager manager) {
		this.manager = manager;
	}

	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		manager.cancelled = true;
		System.exit(0);
	}
}
