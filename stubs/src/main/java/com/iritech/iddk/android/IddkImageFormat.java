/* Stand-in for the IDDK's com.iritech.iddk.android.IddkImageFormat: the format of image asked for. */
package com.iritech.iddk.android;

public class IddkImageFormat extends IddkInteger {

    public IddkImageFormat(int value) {
        super(value);
    }
}
