/*
 * Stand-in for the PTAPI's com.digitalpersona.android.ptapi.usb.PtUsbHost. The reader is the USB
 * device vendor 0x147E, product 0x2016 in the context's UsbManager.
 */
package com.digitalpersona.android.ptapi.usb;

import android.app.PendingIntent;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

public class PtUsbHost {

    public static final int VENDOR_ID = 0x147E;
    public static final int PRODUCT_ID = 0x2016;

    /** The attached reader, or null. */
    public static UsbDevice find(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_ID && device.getProductId() == PRODUCT_ID) {
                return device;
            }
        }
        return null;
    }

    /** True when the reader is attached with permission; else asks for it (when attached). */
    public static boolean PtUsbCheckAndRequestPermissions(Context context, PendingIntent permissionIntent) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = find(context);
        if (device == null) {
            return false;
        }
        if (manager.hasPermission(device)) {
            return true;
        }
        manager.requestPermission(device, permissionIntent);
        return false;
    }
}
