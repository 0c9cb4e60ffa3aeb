/* Stand-in for the IDDK's com.iritech.iddk.android.IddkDataBuffer: bytes the SDK writes. */
package com.iritech.iddk.android;

public class IddkDataBuffer {

    byte[] data;

    public byte[] getData() {
        return data;
    }
}
