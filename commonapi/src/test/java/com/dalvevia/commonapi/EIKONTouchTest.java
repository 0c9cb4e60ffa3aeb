/*
 * Tests PreEIKONTouch together with FpImageData and FPCapture under Robolectric, with devices
 * attached through Recorder and the finger image named by the stubs.finger property. Each test
 * builds a fresh reader, and tearDown closes it and clears the property. Several checks read or
 * reset static state directly (FPCapture.mConn, FPCapture.SerialNumber,
 * PreEIKONTouch.objFPCapture). The outcome of one test can therefore depend on that state being
 * cleared by UnInitDevice or set explicitly.
 */
package com.dalvevia.commonapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.usb.UsbDevice;

import com.digitalpersona.android.ptapi.struct.PtSessionCfgV5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EIKONTouchTest {

    /**
     * Must equal the action the reader listens for; any other string leaves the grant in
     * openWithoutPermissionOpensOnTheGrant unseen and mConn null.
     */
    private static final String PERMISSION = "com.digitalpersona.java.ptapi.dpfpddusbhost.USB_PERMISSION";
    /**
     * Collects every callback the reader makes, for next() to take in order.
     */
    private final Recorder app = new Recorder();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private PreEIKONTouch reader;

    @Before
    public void setUp() {
        // Set before the reader is built, so every test in the class sees the finger image.
        System.setProperty("stubs.finger", Recorder.FINGER);
        reader = new PreEIKONTouch(app);
    }

    @After
    public void tearDown() {
        // Runs even when a test never opened the device; closeAfterOpenOnly shows that case
        // returns -1.
        reader.UnInitDevice();
        System.clearProperty("stubs.finger");
    }

    @Test
    public void constructLoadsLibrariesAndGetFirBuildsTheRecord() throws Exception {
        // Recorder.pgm gives {width, height, pixels}.
        Object[] pgm = Recorder.pgm(Recorder.FINGER);
        byte[] px = (byte[]) pgm[2];
        FpImageData image = new FpImageData();
        image.setRawImageData(px);
        image.setWidth((Integer) pgm[0]);
        image.setHeight((Integer) pgm[1]);
        // GetFIR returns 0 on success and builds the record from the pixels, width and height set
        // above.
        assertEquals(0, image.GetFIR());
        byte[] iso = image.getISOTemplate();
        assertEquals("FIR\0", Recorder.magic(iso));
        // The record is a 46-byte header plus the raw pixels; bytes 11 to 13 hold the total length
        // as a 24-bit big-endian number, e.g. 46 + 320 × 360 = 115246 for this image.
        assertEquals(46 + px.length, iso.length);
        assertEquals(46 + px.length, ((iso[12] & 0xFF) << 8) | (iso[13] & 0xFF) | ((iso[11] & 0xFF) << 16));
        // Bytes 41–42 hold the width and bytes 43–44 the height, each as a big-endian 16-bit
        // value: 320 and 360 for this image.
        assertEquals(320, ((iso[41] & 0xFF) << 8) | (iso[42] & 0xFF));
        assertEquals(360, ((iso[43] & 0xFF) << 8) | (iso[44] & 0xFF));
        assertArrayEquals(px, Arrays.copyOfRange(iso, 46, iso.length));

        // Pixels one byte short of width × height, or no pixels at all, make GetFIR return a
        // non-zero code.
        image.setRawImageData(Arrays.copyOf(px, px.length - 1));
        assertNotEquals(0, image.GetFIR());
        image.setRawImageData(null);
        assertNotEquals(0, image.GetFIR());
    }

    @Test
    public void openWithPermissionGivesGuidSerialAndRefusesASecondOpen() throws Exception {
        // The ids match those the reader reports in deviceFacts; true grants permission at attach,
        // so no broadcast is needed.
        Recorder.attach(activity, 0x147E, 0x2016, true);
        reader.SetApplicationContext(activity);
        assertEquals(ErrorCode.PB_SUCCESS, reader.InitDevice(0));
        // The serial is the extended-info GUID written as lowercase hex, 32 digits for 16 bytes.
        assertEquals(FPCapture.bytesToHex1(FPCapture.mConn.extendedInfo().guid), reader.GetDeviceSerialNumber());
        assertTrue(reader.GetDeviceSerialNumber().matches("[0-9a-f]{32}"));
        PtSessionCfgV5 cfg = FPCapture.mConn.getSessionCfgEx((short) 5);
        // Once open, version 5 of the session config must have bit 0x40000 set in callbackLevel.
        assertEquals(0x40000, cfg.callbackLevel & 0x40000);
        // A second InitDevice on an open reader is refused rather than reopening.
        assertEquals(ErrorCode.PB_DEVICE_ALREADY_INIT, reader.InitDevice(0));
    }

    @Test
    public void openWithoutPermissionOpensOnTheGrant() throws Exception {
        UsbDevice device = Recorder.attach(activity, 0x147E, 0x2016, false);
        // Cleared so the serial check below can only pass if the grant path fills it in again.
        FPCapture.SerialNumber = "";
        reader.SetApplicationContext(activity);
        assertEquals(ErrorCode.PB_SUCCESS, reader.InitDevice(0));
        // Without permission InitDevice still returns success, but no connection exists until the
        // grant broadcast arrives.
        assertNull(FPCapture.mConn);
        // Recorder.broadcast idles the main looper, so the reader's receiver has run when it
        // returns.
        Recorder.broadcast(activity, PERMISSION, device, true);
        assertNotNull(FPCapture.mConn);
        assertEquals(FPCapture.bytesToHex1(FPCapture.mConn.extendedInfo().guid), reader.GetDeviceSerialNumber());
    }

    @Test
    public void openBeforeContextGivesException() {
        // With the static objFPCapture cleared, InitDevice reports PB_EXCEPTION instead of
        // throwing.
        ReflectionHelpers.setStaticField(PreEIKONTouch.class, "objFPCapture", null);
        assertEquals(ErrorCode.PB_EXCEPTION, reader.InitDevice(0));
    }

    @Test
    public void captureStopsAtTheLicenceCheck() throws Exception {
        Recorder.attach(activity, 0x147E, 0x2016, true);
        reader.SetApplicationContext(activity);
        assertEquals(ErrorCode.PB_SUCCESS, reader.InitDevice(0));
        reader.SetFingerprintBiometricDataType("FMR");
        reader.SetThresholdQuality(50);
        reader.SetCaptureTimeout(1000);
        // BeginCapture reports through the callback; with valid settings this run ends with
        // PB_EXCEPTION, the message "Exception Occurs" and no record.
        reader.BeginCapture();
        Recorder.Call c = app.next();
        assertEquals(ErrorCode.PB_EXCEPTION, c.status);
        assertEquals("Exception Occurs", c.message);
        assertNull(c.iso);
    }

    @Test
    public void settingsAreCheckedInOrder() throws Exception {
        reader.SetApplicationContext(activity);
        // Each row passes the checks the row before it failed and fails the next one, so the
        // expected codes give the order: type present, type known, timeout, then threshold
        // quality.
        String[] types = {"", "XYZ", "FIR", "FIR"};
        int[][] settings = {{50, 1000}, {50, 1000}, {50, -1}, {0, 1000}};
        int[] codes = {ErrorCode.PB_BIOMETRIC_DATA_TYPE_EMPTY, ErrorCode.PB_BIOMETRIC_DATA_TYPE_INVALID,
                ErrorCode.PB_INVALID_CAPTURE_TIMEOUT, ErrorCode.PB_INVALID_THRESHOLD_QUALITY};
        // The messages are compared exactly, so they must match the reader's text character for
        // character.
        String[] messages = {"Please Provide Biometric Data Type", "Please Provide Correct Biometric Type",
                "Please Provide Capture Qulaity", "Please Provide THreshold Quality"};
        for (int i = 0; i < types.length; i++) {
            reader.SetFingerprintBiometricDataType(types[i]);
            reader.SetThresholdQuality(settings[i][0]);
            reader.SetCaptureTimeout(settings[i][1]);
            reader.BeginCapture();
            Recorder.Call c = app.next();
            assertEquals(codes[i], c.status);
            assertEquals(messages[i], c.message);
        }
    }

    @Test
    public void closeAfterOpenOnly() {
        reader.SetApplicationContext(activity);
        // Closing before any open returns -1.
        assertEquals(-1, reader.UnInitDevice());
        Recorder.attach(activity, 0x147E, 0x2016, true);
        assertEquals(ErrorCode.PB_SUCCESS, reader.InitDevice(0));
        // A close after an open returns success and clears FPCapture's static connection.
        assertEquals(ErrorCode.PB_SUCCESS, reader.UnInitDevice());
        assertNull(FPCapture.mConn);
    }

    @Test
    public void deviceFacts() {
        assertEquals("Authentec", reader.GetDeviceMake());
        assertEquals("EIKONTOUCH500", reader.GetDeviceModel());
        assertEquals(0, reader.GetDeviceType());
        assertEquals(0x2016, reader.GetAttachedDeviceID());
        assertEquals(0x147e, reader.GetAttachedDeviceVendorID());
        // bytesToHex1 writes two lowercase digits per byte, keeps leading zeros, and turns an
        // empty array into an empty string.
        assertEquals("0aff", FPCapture.bytesToHex1(new byte[] {0x0a, (byte) 0xff}));
        assertEquals("", FPCapture.bytesToHex1(new byte[0]));
    }
}
