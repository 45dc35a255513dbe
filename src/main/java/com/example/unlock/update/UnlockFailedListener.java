/*
 * Callback that UnlockFailedRequest.onSuccess invokes, passing the request object itself.
 */
package com.example.unlock.update;

import com.example.unlock.cache.TaskListener;

public interface UnlockFailedListener extends TaskListener {
    void onResult(UnlockFailedRequest request);
}
