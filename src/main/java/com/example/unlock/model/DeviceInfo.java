/*
 * Plain serializable holder for one device record, filled by DeviceQueryRequest from the server's
 * device JSON.
 */
package com.example.unlock.model;

import java.io.Serializable;

public final class DeviceInfo implements Serializable {
    public long deviceId;
    public String brand;
    public String cpu;
    public String imageUrl;
    public String modelName;
    public String networkType;
    public String productName;
    public Long applyUnlockCount;
}
