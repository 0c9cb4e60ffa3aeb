/*
 * Stand-in for Mantra's com.mantra.mfs100.mfs100api: the MFS100 scanner's static API. Its sensor
 * gives 316x354 frames of the stubs.finger image (cropped or padded; blank without it) at a
 * sensor's pace. Templates and matching are SourceAFIS's; a SourceAFIS score of 40, its usual
 * threshold, comes out as 12000.
 */
package com.mantra.mfs100;

import android.graphics.Bitmap;


import stubs.Records;
import stubs.Sensor;

public class mfs100api {

    public static final int MFS100_E_SUCCESS = 0;
    public static final int MFS100_E_NOT_INITIALIZED = -1303;
    public static final int MFS100_E_TIMEOUT = -1140;
    public static final int MFS100_E_NOT_SCANNING = -1141;
    public static final int MFS100_E_INVALID_PARAM = -1142;
    public static final int MFS100_E_BAD_TEMPLATE = -1143;
    static final int WIDTH = 316;
    static final int HEIGHT = 354;
    static final int SCORE_SCALE = 300;

    /** The message of the code last given to CheckError. */
    public static String ErrorString = "";

    private static int lastError;
    private static long device;
    private static long handles;
    private static long scanEnd;
    private static boolean scanning;
    private static Sensor frame;
    private static int frameQuality;

    /** Opens the scanner: a non-zero handle, and its 7-character ASCII serial in serial[0..6]. */
    public static synchronized long MFS100Init(byte[] serial, int a, int b, int deviceId) {
        device = ++handles;
        byte[] number = String.format("M%06d", device).getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        System.arraycopy(number, 0, serial, 0, 7);
        lastError = MFS100_E_SUCCESS;
        return device;
    }

    public static synchronized int MFS100LastErrorCode() {
        return lastError;
    }

    /** Sets ErrorString to the code's message and gives the code back. */
    public static synchronized int CheckError(int code) {
        switch (code) {
            case MFS100_E_SUCCESS:
                ErrorString = "Success";
                break;
            case MFS100_E_NOT_INITIALIZED:
                ErrorString = "Device not initialized";
                break;
            case MFS100_E_TIMEOUT:
                ErrorString = "Capture timeout";
                break;
            case MFS100_E_NOT_SCANNING:
                ErrorString = "No scan running";
                break;
            case MFS100_E_INVALID_PARAM:
                ErrorString = "Invalid parameter";
                break;
            case MFS100_E_BAD_TEMPLATE:
                ErrorString = "Invalid template";
                break;
            default:
                ErrorString = "Error " + code;
        }
        return code;
    }

    /**
     * In this stub it always gives success and ignores deviceId, without touching any scanner,
     * while Mantra's API loads the scanner's firmware.
     */
    public static long MFS100LoadFirmware(int deviceId) {
        return MFS100_E_SUCCESS;
    }

    private static int fail(int code) {
        lastError = code;
        return code;
    }

    private static boolean open(long handle) {
        return handle != 0 && handle == device;
    }

    /** Starts a scan that runs out after timeout ms (0 or less: no limit). */
    public static synchronized int MFS100StartXcan(long handle, int a, int timeout) {
        if (!open(handle)) {
            return fail(MFS100_E_NOT_INITIALIZED);
        }
        scanning = true;
        scanEnd = timeout > 0 ? System.currentTimeMillis() + timeout : Long.MAX_VALUE;
        frame = null;
        return MFS100_E_SUCCESS;
    }

    /** Waits for the next frame and gives its quality 0-100, or a negative code. */
    public static int MFS100GetQuality(long handle) {
        synchronized (mfs100api.class) {
            if (!open(handle) || !scanning) {
                return fail(open(handle) ? MFS100_E_NOT_SCANNING : MFS100_E_NOT_INITIALIZED);
            }
            if (System.currentTimeMillis() >= scanEnd) {
                scanning = false;
                return fail(MFS100_E_TIMEOUT);
            }
        }
        Sensor next = Sensor.frame(Sensor.FINGER, WIDTH, HEIGHT).fit(WIDTH, HEIGHT);
        int quality = next.quality();
        synchronized (mfs100api.class) {
            frame = next;
            frameQuality = quality;
            return quality;
        }
    }

    /** 0 when the handle is open and a frame has been read, else the code that says why not. */
    private static int noFrame(long handle) {
        if (!open(handle)) {
            return fail(MFS100_E_NOT_INITIALIZED);
        }
        return frame == null ? fail(MFS100_E_NOT_SCANNING) : MFS100_E_SUCCESS;
    }

    private static synchronized int copyFrame(long handle, byte[] raw, Bitmap bitmap) {
        int error = noFrame(handle);
        if (error == MFS100_E_SUCCESS) {
            System.arraycopy(frame.pixels, 0, raw, 0, WIDTH * HEIGHT);
        }
        return error;
    }

    public static int MFS100GetPreviewBitmapData(long handle, byte[] raw, Bitmap bitmap) {
        return copyFrame(handle, raw, bitmap);
    }

    public static int MFS100GetFinalBitmapData(long handle, byte[] raw, Bitmap bitmap) {
        return copyFrame(handle, raw, bitmap);
    }

    /** The level 1-5 of the current frame's quality. */
    public static synchronized int MFS100GetNFIQ(long handle) {
        int error = noFrame(handle);
        return error == MFS100_E_SUCCESS ? Sensor.level(frameQuality) : error;
    }

    public static synchronized int MFS100StopXcan(long handle) {
        if (!open(handle)) {
            return fail(MFS100_E_NOT_INITIALIZED);
        }
        scanning = false;
        return MFS100_E_SUCCESS;
    }

    /** Writes the ISO/IEC 19794-2:2005 template of the raw image into out; its length. */
    public static int MFS100ExtractISOTemplate(long handle, byte[] raw, byte[] out) {
        if (!open(handle)) {
            return fail(MFS100_E_NOT_INITIALIZED);
        }
        return copy(Records.template(raw, WIDTH, HEIGHT), out);
    }

    /** Writes the ISO/IEC 19794-4:2005 record of the raw image into out; its length. */
    public static int MFS100ExtractISOImage(long handle, byte[] raw, byte[] out, byte compression) {
        if (!open(handle)) {
            return fail(MFS100_E_NOT_INITIALIZED);
        }
        return copy(Records.fingerImage(raw, WIDTH, HEIGHT), out);
    }

    private static int copy(byte[] data, byte[] out) {
        if (data.length > out.length) {
            return fail(MFS100_E_INVALID_PARAM);
        }
        System.arraycopy(data, 0, out, 0, data.length);
        return data.length;
    }

    /** The SourceAFIS score of two ISO templates, times 300; a negative code for bytes that are none. */
    public static int MFS100MatchISO(long handle, byte[] probe, byte[] gallery, int maxRotation) {
        try {
            return (int) (Records.score(probe, gallery) * SCORE_SCALE);
        } catch (RuntimeException e) {
            return fail(MFS100_E_BAD_TEMPLATE);
        }
    }

    /** Writes an 8-bit grey BMP of the raw image into bmp. */
    public static int MFS100ConvertRawToBmp(long handle, byte[] raw, byte[] bmp, int height, int width) {
        if (raw == null || raw.length < width * height || bmp.length < 54 + 1024 + ((width + 3) & ~3) * height) {
            return fail(MFS100_E_INVALID_PARAM);
        }
        Records.bmp(raw, width, height, bmp);
        return MFS100_E_SUCCESS;
    }

    public static synchronized int MFS100Uninit(long handle) {
        if (!open(handle)) {
            return fail(MFS100_E_NOT_INITIALIZED);
        }
        device = 0;
        scanning = false;
        return MFS100_E_SUCCESS;
    }

    /** The make of the initialized scanner, "" when none is. */
    public static synchronized String MFS100GetMake() {
        return device != 0 ? "MANTRA" : "";
    }

    public static synchronized String MFS100GetModel() {
        return device != 0 ? "MFS100" : "";
    }
}
