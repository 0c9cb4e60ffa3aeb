/*
 * A plain mutable holder for capture settings: each setter stores its value unchecked and each
 * getter returns it as stored. The ints stay 0 and the booleans false until set, so a caller must
 * set every value the capture needs before handing the object on.
 */
package com.dalvevia.commonapi;

/**
 * The capture settings the iris wrapper sets in setNativeConfig and hands to startCapture.
 */
public class IddkCaptureInfo {

    /**
     * None of the int settings is range-checked here.
     */
    private int captureMode;
    private int count;
    private int qualitymode;
    private int captureOperationMode;
    private boolean saveBest;
    private boolean showStream;

    public int getCaptureMode() {
        return captureMode;
    }

    public void setCaptureMode(int captureMode) {
        this.captureMode = captureMode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getQualitymode() {
        return qualitymode;
    }

    public void setQualitymode(int qualitymode) {
        this.qualitymode = qualitymode;
    }

    public int getCaptureOperationMode() {
        return captureOperationMode;
    }

    public void setCaptureOperationMode(int captureOperationMode) {
        this.captureOperationMode = captureOperationMode;
    }

    public void setSaveBest(boolean saveBest) {
        this.saveBest = saveBest;
    }

    public boolean isShowStream() {
        return showStream;
    }

    public void setShowStream(boolean showStream) {
        this.showStream = showStream;
    }
}
