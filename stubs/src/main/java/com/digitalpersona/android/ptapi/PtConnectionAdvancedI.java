/*
 * Stand-in for the PTAPI's com.digitalpersona.android.ptapi.PtConnectionAdvancedI: an open session
 * with the reader. Its sensor holds the stubs.finger image; its SAB slot holds no licence data.
 */
package com.digitalpersona.android.ptapi;

import android.hardware.usb.UsbDevice;

import com.digitalpersona.android.ptapi.struct.PtExtendedInfo;
import com.digitalpersona.android.ptapi.struct.PtInfo;
import com.digitalpersona.android.ptapi.struct.PtInputSab;
import com.digitalpersona.android.ptapi.struct.PtInputSecret;
import com.digitalpersona.android.ptapi.struct.PtSessionCfgV5;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import stubs.Sensor;

public class PtConnectionAdvancedI {

    /** grab's timeout for waiting without limit. */
    public static final int PT_INFINITE_TIMEOUT = -2;
    static final int SENSOR_WIDTH = 256;
    static final int SENSOR_HEIGHT = 360;

    private final PtExtendedInfo extendedInfo = new PtExtendedInfo();
    private final PtInfo info = new PtInfo();
    private PtSessionCfgV5 sessionCfg = new PtSessionCfgV5();
    private int quality;

    PtConnectionAdvancedI(UsbDevice device) {
        UUID guid = UUID.nameUUIDFromBytes(device.getDeviceName().getBytes(StandardCharsets.UTF_8));
        extendedInfo.guid = ByteBuffer.allocate(16).putLong(guid.getMostSignificantBits())
                .putLong(guid.getLeastSignificantBits()).array();
        info.imageWidth = SENSOR_WIDTH;
        info.imageHeight = SENSOR_HEIGHT;
    }

    public PtExtendedInfo extendedInfo() throws PtException {
        return extendedInfo;
    }

    public PtInfo info() throws PtException {
        return info;
    }

    public PtSessionCfgV5 getSessionCfgEx(short version) throws PtException {
        PtSessionCfgV5 copy = new PtSessionCfgV5();
        copy.callbackLevel = sessionCfg.callbackLevel;
        return copy;
    }

    public void setSessionCfgEx(short version, PtSessionCfgV5 cfg) throws PtException {
        sessionCfg = cfg;
    }

    /** Waits for a finger on the sensor and gives its image; PT_STATUS_TIMEOUT once timeout ms pass. */
    public byte[] grab(byte purpose, int timeout, boolean waitForAcceptableFinger, Object guiCallback,
                       Object callbackContext) throws PtException {
        long end = System.currentTimeMillis() + timeout;
        while (true) {
            Sensor frame = Sensor.frame(Sensor.FINGER, SENSOR_WIDTH, SENSOR_HEIGHT);
            quality = frame.quality();
            if (quality > 0) {
                info.imageWidth = frame.width;
                info.imageHeight = frame.height;
                return frame.pixels;
            }
            if (timeout != PT_INFINITE_TIMEOUT && System.currentTimeMillis() >= end) {
                throw new PtException(PtException.PT_STATUS_TIMEOUT, "no finger on the sensor");
            }
        }
    }

    /** The quality 0-100 of the last grabbed image. */
    public int scanQuality() throws PtException {
        return quality;
    }

    public byte[] getSabData(PtInputSab sab, PtInputSecret secret, int tag) throws PtException {
        throw new PtException(PtException.PT_STATUS_SLOT_EMPTY, "no data in SAB slot " + sab.slotNr);
    }

    public byte[] useSabData(PtInputSab sab, PtInputSecret secret, int tag, int operation, byte[] input)
            throws PtException {
        throw new PtException(PtException.PT_STATUS_SLOT_EMPTY, "no data in SAB slot " + sab.slotNr);
    }
}
