/*
 * Callback that UnlockClickRequest.onSuccess invokes, passing the request object itself.
 */
package com.example.unlock.update;

import com.example.unlock.cache.TaskListener;

public interface UnlockClickListener extends TaskListener {
    void onResult(UnlockClickRequest request);
}
