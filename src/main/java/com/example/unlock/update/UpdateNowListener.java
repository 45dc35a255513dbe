/*
 * Update-now handler for the optional-update dialog: it dismisses that dialog and opens a
 * cancelable progress dialog that starts the download.
 */
package com.example.unlock.update;

import android.content.DialogInterface;

final class UpdateNowListener implements DialogInterface.OnClickListener {
    private UpdateManager manager;

    UpdateNowListener(UpdateManager manager) {
        this.manager = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // 显示下载对话框,true:非强制更新
        manager.showProgressDialog(true);
    }
}
