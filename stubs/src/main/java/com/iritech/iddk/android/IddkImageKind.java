/* Stand-in for the IDDK's com.iritech.iddk.android.IddkImageKind: the kind of image asked for. */
package com.iritech.iddk.android;

public class IddkImageKind extends IddkInteger {

    public IddkImageKind(int value) {
        super(value);
    }
}
