/*
 * Button handler for the forced-update dialog that dismisses it and terminates the process.
 */
package com.example.unlock.update;

import android.content.DialogInterface;

final class ExitListener implements DialogInterface.OnClickListener {
    ExitListener(UpdateManager manager) {
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        System.exit(0);
    }
}
