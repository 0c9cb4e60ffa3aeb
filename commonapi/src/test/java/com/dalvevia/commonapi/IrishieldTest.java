/*
 * Tests IrishieldMK2120UWrapper through its USB receiver and permission flow, opening, a full
 * capture with its sounds, the timeout path and close. open() attaches a camera with the ids VID
 * and PID, already granted, and opens it. registered() looks for the wrapper's own receiver among
 * the application's receivers. The capture test names an iris image in stubs.iris and records
 * every AudioTrack write, so the played sounds can be compared with IddkAudioFiles. tearDown
 * closes the camera and clears that property.
 */
package com.dalvevia.commonapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.util.Base64;

import com.iritech.iddk.android.IddkResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.Sensor;

@RunWith(RobolectricTestRunner.class)
public class IrishieldTest {

    private static final int VID = 0x1F63;
    private static final int PID = 0xF001;
    private final Recorder app = new Recorder();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * A new wrapper per test, but its connection, interface and permission intent are static, so
     * tests set them to null where a fresh value matters.
     */
    private final IrishieldMK2120UWrapper camera = new IrishieldMK2120UWrapper(app);

    @After
    public void tearDown() {
        camera.UnInitDevice();
        System.clearProperty("stubs.iris");
    }

    private UsbDevice open() {
        // Permission is granted at attach, so InitDevice can open without a broadcast and returns
        // 0.
        UsbDevice device = Recorder.attach(activity, VID, PID, true);
        assertTrue(camera.SetApplicationContext(activity));
        assertEquals(0, camera.InitDevice(0));
        return device;
    }

    private boolean registered() {
        // Compares by identity with the wrapper's mUsbReceiver, so only that receiver counts.
        return shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver == camera.mUsbReceiver);
    }

    @Test
    public void contextRegistersReceiverAndAsksPermission() {
        // Cleared first so the assertion below shows SetApplicationContext is what sets it.
        IrishieldMK2120UWrapper.mPermissionIntent = null;
        Recorder.attach(activity, VID, PID, false);
        assertTrue(camera.SetApplicationContext(activity));
        assertTrue(registered());
        assertNotNull(IrishieldMK2120UWrapper.mPermissionIntent);
        // Once the context is set, the attached camera's product and vendor ids are reported.
        assertEquals(PID, camera.GetAttachedDeviceID());
        assertEquals(VID, camera.GetAttachedDeviceVendorID());
        // Given the Application rather than an Activity, SetApplicationContext returns false.
        assertFalse(new IrishieldMK2120UWrapper(app).SetApplicationContext(activity.getApplication()));
    }

    @Test
    public void grantKeepsConnectionAndAttachAsksPermission() {
        UsbDevice device = Recorder.attach(activity, VID, PID, false);
        camera.SetApplicationContext(activity);
        // Cleared so the grant broadcast alone must fill the connection and store interface 0.
        IrishieldMK2120UWrapper.mDeviceConnection = null;
        Recorder.broadcast(activity, IrishieldMK2120UWrapper.ACTION_USB_PERMISSION, device, true);
        assertNotNull(IrishieldMK2120UWrapper.mDeviceConnection);
        assertEquals(0, IrishieldMK2120UWrapper.mInterface.getId());
        IrishieldMK2120UWrapper.mPermissionIntent = null;
        // An attach broadcast without permission makes the wrapper ask again, which sets the
        // pending intent.
        Recorder.broadcast(activity, UsbManager.ACTION_USB_DEVICE_ATTACHED, device, false);
        assertNotNull(IrishieldMK2120UWrapper.mPermissionIntent);
    }

    @Test
    public void initGivesSerialAndKeepsTheOpenDevice() {
        UsbDevice device = open();
        String serial = camera.GetDeviceSerialNumber();
        assertEquals(16, serial.length());
        // After the camera is removed, InitDevice still returns 0 with the same 16-character
        // serial, so an open device is kept rather than searched for again.
        shadowOf((UsbManager) activity.getSystemService(UsbManager.class)).removeUsbDevice(device);
        assertEquals(0, camera.InitDevice(0));
        assertEquals(serial, camera.GetDeviceSerialNumber());
    }

    @Test
    public void initWithoutCameraOrWithoutPermissionFails() {
        assertTrue(camera.SetApplicationContext(activity));
        // With no camera attached, InitDevice returns IDDK_DEVICE_NOT_FOUND and the serial stays
        // empty.
        assertEquals(IddkResult.IDDK_DEVICE_NOT_FOUND, camera.InitDevice(0));
        assertEquals("", camera.GetDeviceSerialNumber());
        camera.UnInitDevice();
        Recorder.attach(activity, VID, PID, false);
        // An attached camera without permission also fails, with some non-zero code.
        assertNotEquals(0, camera.InitDevice(0));
    }

    @Test
    public void captureStreamsPlaysTonesAndGivesTheBestImage() throws Exception {
        System.setProperty("stubs.iris", "src/test/resources/iris.pgm");
        List<byte[]> played = Collections.synchronizedList(new ArrayList<>());
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.add(data.clone());
        // The listener receives each AudioTrack write; the synchronized list keeps adds from any
        // thread ordered and visible to the test.
        ShadowAudioTrack.addAudioDataListener(listener);
        open();
        // BeginCapture returns 0 when it starts, and the first callback is a preview with complete
        // false.
        assertEquals(0, camera.BeginCapture());
        Recorder.Call frame = app.next();
        assertFalse(frame.complete);
        // While a capture runs, a second BeginCapture returns 3.
        assertEquals(3, camera.BeginCapture());
        Recorder.Call done = app.until(c -> c.complete);
        ShadowAudioTrack.removeAudioDataListener(listener);

        Object[] pgm = Recorder.pgm("src/test/resources/iris.pgm");
        assertEquals(0, done.status);
        // The final call carries the image's exact pixels and size, an IIR record ending in those
        // pixels, and the quality Sensor.quality computes for them.
        assertArrayEquals((byte[]) pgm[2], done.raw);
        assertEquals(pgm[0], done.width);
        assertEquals(pgm[1], done.height);
        assertEquals("IIR\0", Recorder.magic(done.iso));
        assertArrayEquals(done.raw, Arrays.copyOfRange(done.iso, done.iso.length - done.raw.length, done.iso.length));
        assertEquals(Sensor.quality(done.raw, done.width, done.height), done.quality);
        // Exactly two sounds play, eye then click, each compared as the bytes after its 44-byte
        // header.
        assertEquals(2, played.size());
        assertArrayEquals(pcm(IddkAudioFiles.EYE_DETECTED_AUDIO), played.get(0));
        assertArrayEquals(pcm(IddkAudioFiles.CLICK_AUDIO), played.get(1));

        // Waits up to 100 × 50 ms for the busy flag to clear, idling the main looper so posted
        // work runs, then checks that preview has stopped.
        for (int i = 0; i < 100 && (Boolean) ReflectionHelpers.getField(camera, "busy"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse((Boolean) ReflectionHelpers.getField(camera, "mIspreviewing"));
        // A wrapper built with a null callback refuses BeginCapture with 1.
        assertEquals(1, new IrishieldMK2120UWrapper(null).BeginCapture());
    }

    private static byte[] pcm(String wav) {
        byte[] all = Base64.decode(wav, Base64.NO_WRAP);
        // Drops the first 44 bytes, leaving what the player writes when the data chunk's id sits
        // at 36.
        return Arrays.copyOfRange(all, 44, all.length);
    }

    @Test
    public void noEyeEndsWithCode1AtTheTimeout() throws Exception {
        open();
        // No stubs.iris image is set here, so no eye is found before the 500 ms timeout.
        camera.SetCaptureTimeout(500);
        long start = System.currentTimeMillis();
        assertEquals(0, camera.BeginCapture());
        Recorder.Call done = app.until(c -> c.complete);
        // The final call has status 1 and no image, and arrives no sooner than the timeout.
        assertEquals(1, done.status);
        assertNull(done.raw);
        assertTrue(System.currentTimeMillis() - start >= 500);
    }

    @Test
    public void closeUnregistersAndReopens() {
        open();
        // Close returns 0 and unregisters the receiver.
        assertEquals(0, camera.UnInitDevice());
        assertFalse(registered());
        // InitDevice after close reopens without a new SetApplicationContext and gives a
        // 16-character serial.
        assertEquals(0, camera.InitDevice(0));
        assertEquals(16, camera.GetDeviceSerialNumber().length());
    }

    @Test
    public void deviceFacts() {
        assertEquals("Iritech Inc", camera.GetDeviceMake());
        assertEquals("Irishield MK2120U", camera.GetDeviceModel());
        assertEquals(0, camera.GetDeviceType());
        // With no context set, both ids read 0.
        assertEquals(0, camera.GetAttachedDeviceID());
        assertEquals(0, camera.GetAttachedDeviceVendorID());
    }
}
