/*
 * Runs one set of tests against both MantraWrapper and MantraWrapper31, which share a public
 * surface but no common type. Each wrapper is loaded by name and wrapped in a dynamic proxy of
 * Mfs, so the tests call one API, while static fields are read and reset by reflection on the
 * concrete class. Every case starts with mDeviceConnection and mPermissionIntent cleared and ends
 * with UnInitDevice and stubs.finger cleared. open() runs the usual sequence: attach without
 * permission, set the context, deliver the grant, then InitDevice with the wrapper's id.
 */
package com.dalvevia.commonapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.mantra.mfs100.mfs100api;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

import stubs.Records;
import stubs.Sensor;

/** Both MFS100 wrappers, each with its own device id and its own code for an exception. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class MantraTest {

    /** The public surface the two wrappers share. */
    public interface Mfs {
        /**
         * Calls are matched by name and parameter types against the wrapper class, so every
         * signature here must exist there exactly.
         */
        boolean SetApplicationContext(Context context);
        int InitDevice(int id);
        int UnInitDevice();
        int BeginCapture();
        void SetFingerprintBiometricDataType(String type);
        void SetCaptureTimeout(int timeout);
        String GetDeviceSerialNumber();
        String GetDeviceMake();
        String GetDeviceModel();
        int GetDeviceType();
        int GetAttachedDeviceID();
        int GetAttachedDeviceVendorID();
        byte[] RawToBitmapBytes(byte[] raw);
        Bitmap RawToBitmapImage(byte[] raw);
    }

    @Parameters(name = "{0}")
    public static List<Object[]> wrappers() {
        // Each row gives the class name, the id InitDevice expects and GetAttachedDeviceID
        // reports, and the code InitDevice returns with that id before any connection exists.
        return Arrays.asList(new Object[][] {{"MantraWrapper", 0x29, 0x520}, {"MantraWrapper31", 31, 1312}});
    }

    private final Class<?> type;
    private final int id;
    private final int exceptionCode;
    private final Recorder app = new Recorder();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private Mfs scanner;

    public MantraTest(String name, int id, int exceptionCode) throws ClassNotFoundException {
        this.type = Class.forName("com.dalvevia.commonapi." + name);
        this.id = id;
        this.exceptionCode = exceptionCode;
    }

    private Mfs create(HelperInterface callback) throws Exception {
        Object target = type.getConstructor(HelperInterface.class).newInstance(callback);
        // Each call is forwarded through Method.invoke, so a wrapper exception reaches the test
        // wrapped in InvocationTargetException and then, through the proxy, in
        // UndeclaredThrowableException.
        return (Mfs) Proxy.newProxyInstance(Mfs.class.getClassLoader(), new Class<?>[] {Mfs.class},
                (proxy, m, args) -> type.getMethod(m.getName(), m.getParameterTypes()).invoke(target, args));
    }

    @Before
    public void setUp() throws Exception {
        // Both fields are static and would otherwise carry a connection or pending intent over
        // from the previous case.
        ReflectionHelpers.setStaticField(type, "mDeviceConnection", null);
        ReflectionHelpers.setStaticField(type, "mPermissionIntent", null);
        scanner = create(app);
    }

    @After
    public void tearDown() {
        scanner.UnInitDevice();
        System.clearProperty("stubs.finger");
    }

    /**
     * Reads the concrete class's static field, since the proxy has none.
     */
    private Object field(String name) {
        return ReflectionHelpers.getStaticField(type, name);
    }

    private void grant(UsbDevice device) {
        // Uses the wrapper's own permission action with granted true, which also marks the device
        // as permitted in UsbManager.
        Recorder.broadcast(activity, (String) field("ACTION_USB_PERMISSION"), device, true);
    }

    /** The scanner after its firmware: product 0x1005, granted, then InitDevice. */
    private void open() {
        // Attached without permission, so the grant broadcast is what connects it.
        UsbDevice device = Recorder.attach(activity, 0x04B4, 0x1005, false);
        assertTrue(scanner.SetApplicationContext(activity));
        grant(device);
        assertEquals(0, scanner.InitDevice(id));
    }

    @Test
    public void contextRegistersReceiverAndAsksPermission() throws Exception {
        // The product here is not 0x1005, yet GetAttachedDeviceID reports the wrapper's id rather
        // than the product.
        Recorder.attach(activity, 0x04B4, 0x8613, false);
        assertTrue(scanner.SetApplicationContext(activity));
        assertNotNull(field("mPermissionIntent"));
        // shadowReceivers counts receivers whose class name starts with the wrapper's name, which
        // takes in its inner and anonymous receiver classes.
        assertTrue(shadowReceivers() > 0);
        assertEquals(id, scanner.GetAttachedDeviceID());
        assertEquals(0x04B4, scanner.GetAttachedDeviceVendorID());
        // An Application context is refused.
        assertFalse(create(app).SetApplicationContext(activity.getApplication()));
    }

    private long shadowReceivers() {
        return org.robolectric.Shadows.shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.broadcastReceiver.getClass().getName().startsWith(type.getName())).count();
    }

    @Test
    public void firmwareGrantAsksFor1005WhoseGrantKeepsTheConnection() {
        // The same flow runs under vendor 0x2C0F.
        UsbDevice boot = Recorder.attach(activity, 0x2C0F, 0x8613, false);
        scanner.SetApplicationContext(activity);
        // the host's part: after its firmware the scanner comes back as product 0x1005
        UsbManager manager = activity.getSystemService(UsbManager.class);
        org.robolectric.Shadows.shadowOf(manager).removeUsbDevice(boot);
        UsbDevice device = Recorder.attach(activity, 0x2C0F, 0x1005, false);
        // Cleared so the check below shows that the boot device's grant is what asks permission
        // for the 0x1005 device.
        ReflectionHelpers.setStaticField(type, "mPermissionIntent", null);
        grant(boot);
        assertNotNull(field("mPermissionIntent"));
        // Only the grant for the 0x1005 device fills the static connection.
        grant(device);
        assertNotNull(field("mDeviceConnection"));

        ReflectionHelpers.setStaticField(type, "mPermissionIntent", null);
        // An attach broadcast without permission makes the wrapper ask again.
        Recorder.broadcast(activity, UsbManager.ACTION_USB_DEVICE_ATTACHED, device, false);
        assertNotNull(field("mPermissionIntent"));
    }

    @Test
    public void initChecksIdAndConnection() {
        scanner.SetApplicationContext(activity);
        // A wrong id returns -1101, and the right id with nothing connected returns the wrapper's
        // exception code.
        assertEquals(-1101, scanner.InitDevice(id + 1));
        assertEquals(exceptionCode, scanner.InitDevice(id));
        open();
        // The serial is 7 characters, and a second InitDevice on an open scanner returns 0 again.
        assertEquals(7, scanner.GetDeviceSerialNumber().length());
        assertEquals(0, scanner.InitDevice(id));
    }

    @Test
    public void captureFmrGivesPreviewsThenTemplateOfTheImage() throws Exception {
        // The blank white image comes first, so the scan begins with previews of quality 0.
        System.setProperty("stubs.finger", Recorder.blank());
        open();
        assertEquals(0, scanner.BeginCapture());
        Recorder.Call preview = app.next();
        assertFalse(preview.complete);
        assertEquals(0, preview.quality);
        // Frames after this switch come from the finger image, and the test waits for the final
        // call.
        System.setProperty("stubs.finger", Recorder.FINGER);
        Recorder.Call done = app.until(c -> c.complete);
        assertEquals(0, done.status);
        // The result is a centred 316 × 354 crop of the 320 × 360 image, cutting (320 − 316) / 2 =
        // 2 columns and (360 − 354) / 2 = 3 rows per side, so result row 0 starts at image offset
        // 3 × 320 + 2 = 962.
        assertEquals(316, done.width);
        assertEquals(354, done.height);
        Object[] pgm = Recorder.pgm(Recorder.FINGER);
        byte[] px = (byte[]) pgm[2];
        assertArrayEquals(Arrays.copyOfRange(px, 3 * 320 + 2, 3 * 320 + 2 + 316), Arrays.copyOf(done.raw, 316));
        assertEquals("FMR\0", Recorder.magic(done.iso));
        // The FMR template must score above 40 against one built from the returned pixels, and
        // quality and NFIQ must equal what Sensor computes for them.
        assertTrue(Records.score(done.iso, Records.template(done.raw, 316, 354)) > 40);
        assertEquals(Sensor.quality(done.raw, 316, 354), done.quality);
        assertEquals(Sensor.level(done.quality), done.nfiq);
    }

    @Test
    public void captureFirGivesTheImageRecord() throws Exception {
        System.setProperty("stubs.finger", Recorder.FINGER);
        open();
        scanner.SetFingerprintBiometricDataType("FIR");
        assertEquals(0, scanner.BeginCapture());
        Recorder.Call done = app.until(c -> c.complete);
        assertEquals("FIR\0", Recorder.magic(done.iso));
        // An FIR record is the 46-byte header plus 316 × 354 = 111864 pixel bytes, 111910 bytes in
        // all.
        assertEquals(46 + 316 * 354, done.iso.length);
        assertArrayEquals(done.raw, Arrays.copyOfRange(done.iso, 46, done.iso.length));
    }

    @Test
    public void captureRefusesBadSettingsASecondScanAndTimesOut() throws Exception {
        open();
        // A wrapper without a callback returns -1121, and an unknown type returns -1132.
        assertEquals(-1121, create(null).BeginCapture());
        scanner.SetFingerprintBiometricDataType("XYZ");
        assertEquals(-1132, scanner.BeginCapture());
        // Lower-case "fmr" is accepted, so the type check ignores case.
        scanner.SetFingerprintBiometricDataType("fmr");
        scanner.SetCaptureTimeout(1000);
        // No stubs.finger is set, so no finger appears: after the first preview a second
        // BeginCapture returns -1, and after 1000 ms the final call reports MFS100_E_TIMEOUT with
        // no record.
        assertEquals(0, scanner.BeginCapture());
        assertFalse(app.next().complete);
        assertEquals(-1, scanner.BeginCapture());
        Recorder.Call done = app.until(c -> c.complete);
        assertEquals(mfs100api.MFS100_E_TIMEOUT, done.status);
        assertEquals("Capture timeout", done.message);
        assertEquals(null, done.iso);
    }

    @Test
    public void rawToBitmap() throws Exception {
        byte[] raw = new byte[316 * 354];
        raw[0] = 7;
        // A 316 × 354 raw image becomes a 112942-byte BMP: 111864 pixel bytes plus a 54-byte
        // header and a 256 × 4 palette, with no row padding since 316 is a multiple of 4.
        byte[] bmp = scanner.RawToBitmapBytes(raw);
        assertEquals("BM", new String(bmp, 0, 2, "US-ASCII"));
        assertEquals(112942, bmp.length);
        // BMP rows are stored bottom-up, so the first raw pixel lands at the start of the last
        // 316-byte row.
        assertEquals(7, bmp[bmp.length - 316]);
        Bitmap image = scanner.RawToBitmapImage(raw);
        assertEquals(316, image.getWidth());
        assertEquals(354, image.getHeight());
    }

    @Test
    public void closeClearsTheDeviceAndInitStartsOver() {
        open();
        // Close returns 0 and empties make, model and serial, and InitDevice then reopens using
        // the earlier grant.
        assertEquals(0, scanner.UnInitDevice());
        assertEquals("", scanner.GetDeviceMake());
        assertEquals("", scanner.GetDeviceModel());
        assertEquals("", scanner.GetDeviceSerialNumber());
        assertEquals(0, scanner.InitDevice(id));
        assertEquals(7, scanner.GetDeviceSerialNumber().length());
    }

    @Test
    public void deviceFacts() {
        open();
        // Make and model are reported while open, with the wrapper's own id and vendor 0x04B4.
        assertEquals("MANTRA", scanner.GetDeviceMake());
        assertEquals("MFS100", scanner.GetDeviceModel());
        assertEquals(id, scanner.GetAttachedDeviceID());
        assertEquals(0x04B4, scanner.GetAttachedDeviceVendorID());
        assertEquals(0, scanner.GetDeviceType());
    }
}
