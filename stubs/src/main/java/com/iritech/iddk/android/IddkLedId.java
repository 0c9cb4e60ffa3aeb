/* Stand-in for the IDDK's com.iritech.iddk.android.IddkLedId: an LED of the camera. */
package com.iritech.iddk.android;

public class IddkLedId extends IddkInteger {

    public IddkLedId(int value) {
        super(value);
    }
}
