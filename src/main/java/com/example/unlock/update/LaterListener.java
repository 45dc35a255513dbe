/*
 * Handler for the postpone button: it schedules callback code 10 after 500 ms, the same code sent
 * when no update is needed, then dismisses the dialog.
 */
package com.example.unlock.update;

import android.content.DialogInterface;

final class LaterListener implements DialogInterface.OnClickListener {
    private UpdateManager manager;

    LaterListener(UpdateManager manager) {
        this.manager = manager;
    }

    public final void onClick(DialogInterface dialog, int which) {
        manager.callbackHandler.sendEmptyMessageDelayed(10, 500);
        dialog.dismiss();
    }
}
