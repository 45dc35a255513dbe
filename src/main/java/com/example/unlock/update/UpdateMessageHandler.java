/*
 * Shows a long toast for each negative error code posted by the update classes: -1 missing
 * storage, -2 unreachable host, -3 no data, -4 network unavailable and -5 connect timeout. Any
 * other code, such as the -6 sent on a general I/O failure, falls through to the unknown-error
 * message.
 */
package com.example.unlock.update;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.example.unlock.R;

/**
 * 根据消息码（msg.what 为负数）显示更新过程中的错误提示
 */
public final class UpdateMessageHandler extends Handler {
    /**
     * Context used only to build the toasts and held for the handler's lifetime.
     */
    private Context context;

    public UpdateMessageHandler(Context context) {
        this.context = context;
    }

    @Override
    public final void handleMessage(Message msg) {

        switch (msg.what) {
            case -1:
                Toast.makeText(context,
                        R.string.prompt_info_sdcard_absent,
                        Toast.LENGTH_LONG).show();
                break;
            case -2:
                Toast.makeText(context, R.string.host_unreachable,
                        Toast.LENGTH_LONG).show();
                break;
            case -3:
                Toast.makeText(context, R.string.no_data_input,
                        Toast.LENGTH_LONG).show();
                break;
            case -4:
                Toast.makeText(context, R.string.network_unavaliable,
                        Toast.LENGTH_LONG).show();
                break;
            case -5:
                Toast.makeText(context, R.string.connect_timeout,
                        Toast.LENGTH_LONG).show();
                break;
            default:
                Toast.makeText(context, R.string.network_unknow_error,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }
}
