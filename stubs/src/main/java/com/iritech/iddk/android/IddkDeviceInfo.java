/* Stand-in for the IDDK's com.iritech.iddk.android.IddkDeviceInfo: the camera's facts. */
package com.iritech.iddk.android;

public class IddkDeviceInfo {

    String serialNumber;

    public String getSerialNumber() {
        return serialNumber;
    }
}
