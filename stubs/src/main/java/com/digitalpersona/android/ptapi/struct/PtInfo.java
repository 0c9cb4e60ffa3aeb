/* Stand-in for the PTAPI's com.digitalpersona.android.ptapi.struct.PtInfo: the reader's basic facts. */
package com.digitalpersona.android.ptapi.struct;

public class PtInfo {

    public int imageWidth;
    public int imageHeight;
}
