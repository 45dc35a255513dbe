/*
 * Callback that InstallRequest.onSuccess invokes, passing the request object itself.
 */
package com.example.unlock.update;

import com.example.unlock.cache.TaskListener;

public interface InstallListener extends TaskListener {
    void onResult(InstallRequest request);
}
