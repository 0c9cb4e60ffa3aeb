/* Stand-in for the IDDK's com.iritech.iddk.android.IddkResult: a result code. */
package com.iritech.iddk.android;

public class IddkResult extends IddkInteger {

    public static final int IDDK_OK = 0;
    public static final int IDDK_DEVICE_NOT_FOUND = 0x1004;
    public static final int IDDK_DEVICE_NOT_OPENED = 0x1005;
    public static final int IDDK_SE_NO_FRAME_AVAILABLE = 0x3005;
    public static final int IDDK_SE_NO_QUALIFIED_FRAME = 0x3006;

    public IddkResult() {
    }

    public IddkResult(int value) {
        super(value);
    }
}
