/* Stand-in for the PTAPI's com.digitalpersona.android.ptapi.struct.PtExtendedInfo: the reader's extended facts. */
package com.digitalpersona.android.ptapi.struct;

public class PtExtendedInfo {

    public byte[] guid;
}
