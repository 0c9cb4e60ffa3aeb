/* Stand-in for the IDDK's com.iritech.iddk.android.HIRICAMM: the handle of an open camera. */
package com.iritech.iddk.android;

public class HIRICAMM {

    String device;
}
