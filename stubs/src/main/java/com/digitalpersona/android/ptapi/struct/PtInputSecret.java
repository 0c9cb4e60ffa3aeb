/* Stand-in for the PTAPI's com.digitalpersona.android.ptapi.struct.PtInputSecret: the secret that protects a slot. */
package com.digitalpersona.android.ptapi.struct;

public class PtInputSecret {

    public int form;
    public byte[] secret;
}
