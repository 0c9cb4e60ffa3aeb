/*
 * Exercises PreUareU4500 under Robolectric with the reader stubs: every test builds a fresh reader
 * that reports to one shared Recorder, and the system property stubs.finger decides whether a
 * reader is attached and what its sensor shows. The capture helper applies the settings, opens the
 * device, begins a capture and returns the first callback, and later callbacks are awaited with
 * until. A second open of a device that is already open is refused, even from a new PreUareU4500.
 * That is why tearDown closes the reader after every test and clears the property.
 */
package com.dalvevia.commonapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.Records;

@RunWith(RobolectricTestRunner.class)
public class UareU4500Test {

    /**
     * Passed to every PreUareU4500 built here as its callback target, so callbacks from earlier
     * captures in the same test land in the same queue.
     */
    private final Recorder app = new Recorder();
    private PreUareU4500 reader;

    @Before
    public void setUp() {
        // Set before the reader is built so that a reader is attached; tests that need no reader
        // or a blank sensor change it afterwards.
        System.setProperty("stubs.finger", Recorder.FINGER);
        reader = new PreUareU4500(app);
        reader.SetApplicationContext(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        // The status is ignored because some tests never open the device or close it themselves,
        // and closing a device that is not open gives -1.
        reader.UnInitDevice();
        System.clearProperty("stubs.finger");
    }

    /**
     * Settings are only checked once capture begins: InitDevice must still return 0 with an empty
     * type or a negative timeout, and the verdict arrives as the first callback. For valid
     * settings that first callback is the preview.
     */
    private Recorder.Call capture(String type, int threshold, int timeout) throws Exception {
        reader.SetFingerprintBiometricDataType(type);
        reader.SetThresholdQuality(threshold);
        reader.SetCaptureTimeout(timeout);
        assertEquals(0, reader.InitDevice(0));
        reader.BeginCapture();
        return app.next();
    }

    @Test
    public void openGivesSerialAndRefusesASecondOpen() {
        assertEquals(ErrorCodeUareU4500.PB_SUCCESS, reader.InitDevice(0));
        assertEquals("UAREU4500-0001", reader.GetDeviceSerialNumber());
        assertEquals(ErrorCodeUareU4500.PB_DEVICE_ALREADY_INIT, reader.InitDevice(0));
        // The refusal holds across instances, so the open state is not kept per PreUareU4500
        // object.
        assertEquals(ErrorCodeUareU4500.PB_DEVICE_ALREADY_INIT, new PreUareU4500(app).InitDevice(0));
    }

    @Test
    public void openWithoutReaderGivesNoDevice() {
        System.clearProperty("stubs.finger");
        assertEquals(ErrorCodeUareU4500.PB_NO_DEVICE, reader.InitDevice(0));
    }

    @Test
    public void captureFmrGivesPreviewThenTemplateOfTheImage() throws Exception {
        Recorder.Call preview = capture("FMR", 50, 10000);
        assertFalse(preview.complete);
        assertEquals("Capture is processing", preview.message);
        Recorder.Call done = app.until(c -> c.complete);
        Object[] pgm = Recorder.pgm(Recorder.FINGER);
        assertEquals(ErrorCodeUareU4500.PB_SUCCESS, done.status);
        assertEquals("Capture Fingerprint Success", done.message);
        // Recorder.pgm gives {width, height, pixels} of the image file, so the raw callback data
        // must be that image unchanged.
        assertArrayEquals((byte[]) pgm[2], done.raw);
        assertEquals(pgm[0], done.width);
        assertEquals(pgm[1], done.height);
        assertEquals("FMR\0", Recorder.magic(done.iso));
        // The template must match one built directly from the raw image with a score above 40,
        // tying the template to this capture's pixels.
        assertTrue(Records.score(done.iso, Records.template(done.raw, done.width, done.height)) > 40);
        // Fixed values for the Recorder.FINGER image; the unplug test relies on quality 78 being
        // below a threshold of 100.
        assertEquals(78, done.quality);
        assertEquals(2, done.nfiq);
    }

    @Test
    public void captureFirGivesTheImageRecord() throws Exception {
        capture("FIR", 50, 10000);
        Recorder.Call done = app.until(c -> c.complete);
        int size = done.width * done.height;
        assertEquals("FIR\0", Recorder.magic(done.iso));
        // A FIR record is a 46-byte header followed by the pixels, one byte each; for example, a
        // 300 by 400 image gives 46 + 120000 = 120046 bytes.
        assertEquals(46 + size, done.iso.length);
        assertArrayEquals(done.raw, Arrays.copyOfRange(done.iso, 46, 46 + size));
    }

    @Test
    public void blankSensorTimesOut() throws Exception {
        System.setProperty("stubs.finger", Recorder.blank());
        long start = System.currentTimeMillis();
        Recorder.Call preview = capture("FMR", 50, 800);
        // The preview still reports success; the timeout only shows in a later callback.
        assertEquals(ErrorCodeUareU4500.PB_SUCCESS, preview.status);
        Recorder.Call out = app.until(c -> c.status != ErrorCodeUareU4500.PB_SUCCESS);
        assertEquals(ErrorCodeUareU4500.PB_CAPTURE_TIME_OUT, out.status);
        assertEquals("Capture Fingerprint Timeout", out.message);
        // The timeout must run its full 800 ms rather than end early.
        assertTrue(System.currentTimeMillis() - start >= 800);
    }

    @Test
    public void unpluggedReaderIsReportedAndItsStreamStopped() throws Exception {
        // A threshold of 100 is above this image's quality of 78, so the capture keeps streaming
        // until the property is cleared.
        capture("FMR", 100, 10000);
        System.clearProperty("stubs.finger");
        Recorder.Call error = app.until(c -> c.status != ErrorCodeUareU4500.PB_SUCCESS);
        assertEquals(ErrorCodeUareU4500.PB_EXCEPTION, error.status);
        System.setProperty("stubs.finger", Recorder.FINGER);
        reader.SetThresholdQuality(50);
        // No second InitDevice: this BeginCapture can only succeed if the failed capture stopped
        // its stream, because starting a stream that is already running is refused.
        reader.BeginCapture();
        assertEquals(ErrorCodeUareU4500.PB_SUCCESS, app.until(c -> c.complete).status);
    }

    @Test
    public void settingsAreCheckedInOrder() throws Exception {
        // Each row holds the expected status, threshold and timeout, with types running alongside
        // it. Every row breaks exactly one setting and keeps the others valid, so each status
        // belongs to a single check.
        int[][] codes = {
                {ErrorCodeUareU4500.PB_BIOMETRIC_DATA_TYPE_EMPTY, 50, 1000},
                {ErrorCodeUareU4500.PB_BIOMETRIC_DATA_TYPE_INVALID, 50, 1000},
                {ErrorCodeUareU4500.PB_INVALID_CAPTURE_TIMEOUT, 50, -1},
                {ErrorCodeUareU4500.PB_INVALID_THRESHOLD_QUALITY, 0, 1000}};
        String[] types = {"", "XYZ", "FMR", "FMR"};
        // Compared verbatim, so these must match the reader's text character for character.
        String[] messages = {"Please Provide Biometric Data Type", "Please Provide Correct Biometric Type",
                "Please Provide Capture Qulaity", "Please Provide THreshold Quality"};
        for (int i = 0; i < codes.length; i++) {
            Recorder.Call c = capture(types[i], codes[i][1], codes[i][2]);
            assertEquals(codes[i][0], c.status);
            assertEquals(messages[i], c.message);
            // Closing after each row lets the next row's InitDevice return 0 again.
            assertEquals(ErrorCodeUareU4500.PB_SUCCESS, reader.UnInitDevice());
        }
    }

    @Test
    public void closeAfterOpenOnlyAndReopens() {
        assertEquals(-1, reader.UnInitDevice());
        assertEquals(ErrorCodeUareU4500.PB_SUCCESS, reader.InitDevice(0));
        assertEquals(ErrorCodeUareU4500.PB_SUCCESS, reader.UnInitDevice());
        assertEquals(ErrorCodeUareU4500.PB_SUCCESS, reader.InitDevice(0));
    }

    @Test
    public void deviceFacts() {
        // Asked for without InitDevice, so these facts must not need an open device.
        assertEquals("Digital Persona Inc", reader.GetDeviceMake());
        assertEquals("U.are.U 4500", reader.GetDeviceModel());
        assertEquals(0, reader.GetDeviceType());
        assertEquals(0x0009, reader.GetAttachedDeviceID());
        assertEquals(0x05BA, reader.GetAttachedDeviceVendorID());
    }
}
