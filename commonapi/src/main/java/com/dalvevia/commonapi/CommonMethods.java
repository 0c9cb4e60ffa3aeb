/*
 * Sends debug lines to the Android log under one fixed tag, so every wrapper's output can be
 * filtered together.
 */
package com.dalvevia.commonapi;

import android.util.Log;

/**
 * Helpers shared by the MFS100 wrappers.
 */
public class CommonMethods {

    private static final String TAG = "MANTRA";

    /**
     * Writes the line to the Android log.
     */
    public static void writeLog(String line) {
        Log.d(TAG, line);
    }
}
