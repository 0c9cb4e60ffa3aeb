/*
 * Records each HelperInterface call in a blocking queue, so tests can wait for callbacks that
 * wrappers make from worker threads. It also provides fixtures: reading PGM images, writing a
 * blank image file, and attaching or broadcasting USB devices through Robolectric's UsbManager
 * shadow. next() waits up to 30 seconds and fails the test if nothing arrives, while until() drops
 * calls until a predicate matches. broadcast() sends a USB event and idles the main looper, so
 * receivers have run when it returns.
 */
package com.dalvevia.commonapi;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** The app's side in the tests: records each callback, which arrive on worker threads. */
class Recorder implements HelperInterface {

    /**
     * Resolved against the working directory the tests run in.
     */
    static final String FINGER = "../example/finger.pgm";

    /** One handlerFunction call. */
    static class Call {
        byte[] raw;
        int height, width, status, quality, nfiq;
        String message;
        boolean complete;
        byte[] iso;
    }

    /**
     * Unbounded and thread-safe, so add never blocks the wrapper's thread.
     */
    final LinkedBlockingQueue<Call> calls = new LinkedBlockingQueue<>();

    @Override
    public void handlerFunction(byte[] rawImage, int height, int width, int status, String errorMessage,
                                boolean complete, byte[] isoData, int quality, int finalNFIQ) {
        Call c = new Call();
        // The raw image is cloned so a wrapper that reuses its buffer cannot change a recorded
        // frame; isoData is kept as passed.
        c.raw = rawImage == null ? null : rawImage.clone();
        c.height = height;
        c.width = width;
        c.status = status;
        c.message = errorMessage;
        c.complete = complete;
        c.iso = isoData;
        c.quality = quality;
        c.nfiq = finalNFIQ;
        calls.add(c);
    }

    Call next() throws InterruptedException {
        // poll returns null after 30 seconds, and the assertion turns that into a failure reading
        // "no callback".
        Call c = calls.poll(30, TimeUnit.SECONDS);
        assertNotNull("no callback", c);
        return c;
    }

    /** Skips calls until one that the test waits for. */
    Call until(Predicate<Call> wanted) throws InterruptedException {
        Call c = next();
        // Calls that fail the predicate are discarded, and each wait is again limited to 30
        // seconds.
        while (!wanted.test(c)) {
            c = next();
        }
        return c;
    }

    /** The pixels of a binary PGM: width, height, then the pixels. */
    static Object[] pgm(String path) throws IOException {
        byte[] all = Files.readAllBytes(Path.of(path));
        // The magic, width and height must lie in the first 20 bytes, separated by whitespace;
        // e.g. "P5\n64 64\n255\n" splits into P5, 64, 64, 255, so head[1] is the width and head[2]
        // the height.
        String[] head = new String(all, 0, 20, StandardCharsets.US_ASCII).split("\\s+");
        int w = Integer.parseInt(head[1]);
        int h = Integer.parseInt(head[2]);
        // Pixels are taken as the last w × h bytes, so the header's length need not be parsed, but
        // only one byte per pixel is read.
        return new Object[] {w, h, Arrays.copyOfRange(all, all.length - w * h, all.length)};
    }

    /** A blank sensor image: a white binary PGM. */
    static String blank() throws IOException {
        // The file is deleted when the JVM exits; the returned path goes into stubs.finger.
        File f = File.createTempFile("blank", ".pgm");
        f.deleteOnExit();
        byte[] px = new byte[64 * 64];
        Arrays.fill(px, (byte) 255);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("P5\n64 64\n255\n".getBytes(StandardCharsets.US_ASCII));
            out.write(px);
        }
        return f.getPath();
    }

    /** A USB device as the system lists it: one configuration with interface 0. */
    static UsbDevice usb(int vendor, int product) {
        // One configuration holding a single vendor-specific class (0xFF) interface numbered 0,
        // which the iris test expects the wrapper to store.
        UsbConfiguration config = new UsbConfiguration(1, "default", 0, 100);
        config.setInterfaces(new UsbInterface[] {new UsbInterface(0, 0, "data", 0xFF, 0, 0)});
        // Including the product id gives devices with different products distinct names.
        String name = "/dev/bus/usb/001/" + product;
        return new UsbDevice.Builder(name, vendor, product, 0, 0, 0, "maker", "reader", "1.0",
                new UsbConfiguration[] {config}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
    }

    /** Attaches the device to the context's UsbManager, with or without permission. */
    static UsbDevice attach(Context context, int vendor, int product, boolean granted) {
        UsbDevice device = usb(vendor, product);
        // addOrUpdateUsbDevice lists the device and records whether it has permission; attaching
        // again with true grants it.
        shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, granted);
        return device;
    }

    /** The host's part: the system's broadcast of a USB event, delivered on the main looper. */
    static void broadcast(Context context, String action, UsbDevice device, boolean granted) {
        if (granted) {
            // A granted broadcast first records the permission, so a receiver that checks
            // hasPermission agrees with the intent's extra.
            attach(context, device.getVendorId(), device.getProductId(), true);
        }
        context.sendBroadcast(new Intent(action).putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
        // sendBroadcast only queues delivery, and idling the main looper runs the receivers before
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String magic(byte[] iso) {
        // The first four bytes of a record: its format id with the trailing zero byte.
        return new String(iso, 0, 4, StandardCharsets.US_ASCII);
    }
}
