/* Stand-in for the U.are.U SDK's com.digitalpersona.uareu.Fmd: a finger minutiae template. */
package com.digitalpersona.uareu;

public class Fmd {

    public enum Format { ISO_19794_2_2005 }

    private final byte[] data;

    Fmd(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
