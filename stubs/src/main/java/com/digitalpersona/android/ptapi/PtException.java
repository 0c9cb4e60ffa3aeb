/* Stand-in for the PTAPI's com.digitalpersona.android.ptapi.PtException: a PTAPI status code. */
package com.digitalpersona.android.ptapi;

public class PtException extends Exception {

    public static final int PT_STATUS_ALREADY_INITIALIZED = -1003;
    public static final int PT_STATUS_NOT_INITIALIZED = -1004;
    public static final int PT_STATUS_TIMEOUT = -1050;
    public static final int PT_STATUS_SLOT_EMPTY = -1070;
    public static final int PT_STATUS_NO_DEVICE = -1077;

    private final int code;

    public PtException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
