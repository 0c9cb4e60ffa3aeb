/*
 * Provides two stateless helpers for the iris wrapper: one turns an IddkResult into a short
 * message, the other sleeps without swallowing an interrupt.
 */
package com.dalvevia.commonapi;

import com.iritech.iddk.android.IddkResult;

/**
 * Small helpers of the iris wrapper.
 */
public class IritechUtility {

    /**
     * A short text for an IDDK result code, e.g. 0 gives "Success".
     */
    public static String getErrorDesc(IddkResult result) {
        // Switches on the numeric value, so a code without its own case still gets a message from
        // the default branch.
        switch (result.intValue()) {
            case IddkResult.IDDK_OK:
                return "Success";
            case IddkResult.IDDK_DEVICE_NOT_FOUND:
                return "Device not found";
            case IddkResult.IDDK_DEVICE_NOT_OPENED:
                return "Device not opened";
            case IddkResult.IDDK_SE_NO_FRAME_AVAILABLE:
                return "No frame available";
            case IddkResult.IDDK_SE_NO_QUALIFIED_FRAME:
                return "No qualified frame";
            default:
                // Unnamed codes keep their number, e.g. a value of 7 gives "Error 7".
                return "Error " + result.intValue();
        }
    }

    /**
     * Sleeps the calling thread; an interrupt ends the sleep early and stays set.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Re-setting the flag lets the caller's later checks or blocking calls still see the
            // interrupt.
            Thread.currentThread().interrupt();
        }
    }
}
