/*
 * Callback that NumberRequest.onSuccess invokes, passing the request object itself.
 */
package com.example.unlock.update;

import com.example.unlock.cache.TaskListener;

public interface NumberListener extends TaskListener {
    void onResult(NumberRequest request);
}
