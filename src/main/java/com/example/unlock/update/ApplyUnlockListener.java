/*
 * Callback that ApplyUnlockRequest.onSuccess invokes, passing the request object itself.
 */
package com.example.unlock.update;

import com.example.unlock.cache.TaskListener;

public interface ApplyUnlockListener extends TaskListener {
    void onResult(ApplyUnlockRequest request);
}
