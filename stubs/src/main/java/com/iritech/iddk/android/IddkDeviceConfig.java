/* Stand-in for the IDDK's com.iritech.iddk.android.IddkDeviceConfig: the camera's settings. */
package com.iritech.iddk.android;

public class IddkDeviceConfig {

    boolean enableStream;

    public boolean isEnableStream() {
        return enableStream;
    }
}
