/* Stand-in for the IDDK's com.iritech.iddk.android.IddkIrisQuality: an image's quality. */
package com.iritech.iddk.android;

public class IddkIrisQuality {

    private final int totalScore;

    IddkIrisQuality(int totalScore) {
        this.totalScore = totalScore;
    }

    public int getTotalScore() {
        return totalScore;
    }
}
