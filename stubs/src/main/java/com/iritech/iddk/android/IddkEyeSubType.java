/* Stand-in for the IDDK's com.iritech.iddk.android.IddkEyeSubType: which eye (0: unknown). */
package com.iritech.iddk.android;

public class IddkEyeSubType extends IddkInteger {

    public IddkEyeSubType(int value) {
        super(value);
    }
}
