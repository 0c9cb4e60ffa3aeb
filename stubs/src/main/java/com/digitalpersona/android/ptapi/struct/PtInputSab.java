/* Stand-in for the PTAPI's com.digitalpersona.android.ptapi.struct.PtInputSab: an input naming a SAB slot. */
package com.digitalpersona.android.ptapi.struct;

public class PtInputSab {

    public int form;
    public int slotNr;
}
