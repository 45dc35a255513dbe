/*
 * Callback that UnlockSuccessRequest.onSuccess invokes, passing the request object itself.
 */
package com.example.unlock.update;

import com.example.unlock.cache.TaskListener;

public interface UnlockSuccessListener extends TaskListener {
    void onResult(UnlockSuccessRequest request);
}
