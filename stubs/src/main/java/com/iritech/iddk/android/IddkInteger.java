/*
 * Stand-in for the IDDK's com.iritech.iddk.android.IddkInteger: an int the SDK reads or writes.
 * The SDK's other int-valued types (result, status, ids, kinds, formats) extend it here.
 */
package com.iritech.iddk.android;

public class IddkInteger {

    private int value;

    public IddkInteger() {
    }

    public IddkInteger(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
