/* Stand-in for the IDDK's com.iritech.iddk.android.IddkIsoRevision: the ISO/IEC 19794-6 revision asked for. */
package com.iritech.iddk.android;

public class IddkIsoRevision extends IddkInteger {

    public IddkIsoRevision(int value) {
        super(value);
    }
}
