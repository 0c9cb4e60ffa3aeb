/* Stand-in for the IDDK's com.iritech.iddk.android.IddkCaptureStatus: the capture's status. */
package com.iritech.iddk.android;

public class IddkCaptureStatus extends IddkInteger {

    public static final int IDDK_CAPTURING = 1;
    public static final int IDDK_EYE_DETECTED = 2;
    public static final int IDDK_COMPLETE = 3;

    public IddkCaptureStatus() {
    }

    public IddkCaptureStatus(int value) {
        super(value);
    }
}
