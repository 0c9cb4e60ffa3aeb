/* Stand-in for the PTAPI's com.digitalpersona.android.ptapi.struct.PtSessionCfgV5: the version 5 session configuration. */
package com.digitalpersona.android.ptapi.struct;

public class PtSessionCfgV5 {

    public int callbackLevel;
}
