/* Stand-in for the U.are.U SDK's com.digitalpersona.uareu.UareUException: an SDK error code. */
package com.digitalpersona.uareu;

public class UareUException extends Exception {

    private final int code;

    public UareUException(int code) {
        super("U.are.U error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
