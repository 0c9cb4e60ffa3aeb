/* Stand-in for the IDDK's com.iritech.iddk.android.IddkConfig: the SDK's settings. */
package com.iritech.iddk.android;

public class IddkConfig {

    int commStd;
    boolean enableLog;

    public void setCommStd(int commStd) {
        this.commStd = commStd;
    }

    public void setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
    }
}
