/*
 * Callback that DeviceQueryRequest.onSuccess invokes, passing the request object itself.
 */
package com.example.unlock.update;

import com.example.unlock.cache.TaskListener;

public interface DeviceQueryListener extends TaskListener {
    void onResult(DeviceQueryRequest request);
}
