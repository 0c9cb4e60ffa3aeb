/*
 * Stand-in for the PTAPI's com.digitalpersona.android.ptapi.PtGlobal: the library's global state
 * (one initialisation at a time, as in the native library) and opening the USB reader.
 */
package com.digitalpersona.android.ptapi;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.digitalpersona.android.ptapi.usb.PtUsbHost;

public class PtGlobal {

    private static boolean initialized;
    private final Context context;

    public PtGlobal(Context context) {
        this.context = context;
    }

    public void initialize() throws PtException {
        synchronized (PtGlobal.class) {
            if (initialized) {
                throw new PtException(PtException.PT_STATUS_ALREADY_INITIALIZED, "PTAPI already initialized");
            }
            initialized = true;
        }
    }

    public void terminate() throws PtException {
        synchronized (PtGlobal.class) {
            if (!initialized) {
                throw new PtException(PtException.PT_STATUS_NOT_INITIALIZED, "PTAPI not initialized");
            }
            initialized = false;
        }
    }

    /** Opens the reader named by dsn ("USB"), when it is attached with permission. */
    public PtConnectionAdvancedI open(String dsn) throws PtException {
        UsbDevice device = PtUsbHost.find(context);
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (!initialized || !"USB".equals(dsn) || device == null || !manager.hasPermission(device)) {
            throw new PtException(PtException.PT_STATUS_NO_DEVICE, "no reader at " + dsn);
        }
        return new PtConnectionAdvancedI(device);
    }
}
