/*
 * Stand-in for the IDDK's com.iritech.iddk.android.Iddk2000Apis: the Irishield camera, the USB
 * device vendor 0x1F63, product 0xF001 in the context's UsbManager. Its camera sees the stubs.iris
 * image; without it nothing is in view and the stream has no frame (IDDK_SE_NO_FRAME_AVAILABLE).
 * During a capture, an eye in view gives status 2 (eye detected), then 3 (finished) on a later
 * frame; with none, capturing goes on. The best frame is the result.
 */
package com.iritech.iddk.android;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import stubs.Records;
import stubs.Sensor;

public class Iddk2000Apis {

    static final int VENDOR_ID = 0x1F63;
    static final int PRODUCT_ID = 0xF001;
    static final int WIDTH = 640;
    static final int HEIGHT = 480;

    private final UsbManager manager;
    private final Map<Integer, Boolean> leds = new HashMap<>();
    private int status;
    private Sensor best;
    private int bestQuality;

    private Iddk2000Apis(Context context) {
        manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public static Iddk2000Apis getInstance(Context context) {
        return new Iddk2000Apis(context);
    }

    /**
     * In this stub the config is ignored and the result is always IDDK_OK, whereas the IDDK
     * applies the settings that config carries.
     */
    public static IddkResult setSdkConfig(IddkConfig config) {
        return new IddkResult(IddkResult.IDDK_OK);
    }

    /** The camera when it is attached with permission, else null. */
    private UsbDevice camera() {
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (device.getVendorId() == VENDOR_ID && device.getProductId() == PRODUCT_ID
                    && manager.hasPermission(device)) {
                return device;
            }
        }
        return null;
    }

    private static IddkResult result(boolean ok, int error) {
        return new IddkResult(ok ? IddkResult.IDDK_OK : error);
    }

    private static IddkResult opened(HIRICAMM handle) {
        return result(handle.device != null, IddkResult.IDDK_DEVICE_NOT_OPENED);
    }

    public IddkResult scanDevices(ArrayList<String> deviceDescs) {
        deviceDescs.clear();
        UsbDevice camera = camera();
        if (camera != null) {
            deviceDescs.add(camera.getDeviceName());
        }
        return result(camera != null, IddkResult.IDDK_DEVICE_NOT_FOUND);
    }

    public IddkResult openDevice(String deviceDesc, HIRICAMM handle) {
        UsbDevice camera = camera();
        boolean found = camera != null && camera.getDeviceName().equals(deviceDesc);
        handle.device = found ? deviceDesc : null;
        return result(found, IddkResult.IDDK_DEVICE_NOT_FOUND);
    }

    public IddkResult closeDevice(HIRICAMM handle) {
        IddkResult ret = opened(handle);
        handle.device = null;
        return ret;
    }

    public IddkResult getDeviceInfo(HIRICAMM handle, IddkDeviceInfo info) {
        if (handle.device != null) {
            UUID id = UUID.nameUUIDFromBytes(handle.device.getBytes(StandardCharsets.UTF_8));
            info.serialNumber = id.toString().replace("-", "").toUpperCase();
        }
        return opened(handle);
    }

    public IddkResult initCamera(HIRICAMM handle, IddkInteger imageWidth, IddkInteger imageHeight) {
        Sensor frame = Sensor.frame(Sensor.IRIS, WIDTH, HEIGHT);
        imageWidth.setValue(frame.width);
        imageHeight.setValue(frame.height);
        return opened(handle);
    }

    public IddkResult getDeviceConfig(HIRICAMM handle, IddkDeviceConfig config) {
        config.enableStream = true;
        return opened(handle);
    }

    public IddkResult startCapture(HIRICAMM handle, int captureMode, int count, int qualityMode,
                                   int operationMode, IddkEyeSubType eye, boolean autoLeds, Object callback) {
        status = IddkCaptureStatus.IDDK_CAPTURING;
        best = null;
        bestQuality = -1;
        return opened(handle);
    }

    /** Waits for the camera's next frame and moves the capture's status on. */
    private Sensor nextFrame() {
        Sensor frame = Sensor.frame(Sensor.IRIS, WIDTH, HEIGHT);
        int quality = frame.quality();
        if (status != IddkCaptureStatus.IDDK_COMPLETE && quality > 0) {
            status = status == IddkCaptureStatus.IDDK_EYE_DETECTED
                    ? IddkCaptureStatus.IDDK_COMPLETE : IddkCaptureStatus.IDDK_EYE_DETECTED;
            if (quality > bestQuality) {
                best = frame;
                bestQuality = quality;
            }
        }
        return frame;
    }

    public IddkResult getStreamImage(HIRICAMM handle, ArrayList<IddkImage> images, IddkInteger maxEyeSubtypes,
                                     IddkCaptureStatus captureStatus) {
        Sensor frame = nextFrame();
        images.clear();
        maxEyeSubtypes.setValue(1);
        captureStatus.setValue(status);
        if (!Sensor.present(Sensor.IRIS)) {
            return new IddkResult(IddkResult.IDDK_SE_NO_FRAME_AVAILABLE);
        }
        images.add(new IddkImage(frame.pixels, frame.width, frame.height));
        return opened(handle);
    }

    public IddkResult getCaptureStatus(HIRICAMM handle, IddkCaptureStatus captureStatus) {
        nextFrame();
        captureStatus.setValue(status);
        return opened(handle);
    }

    public IddkResult getResultImage(HIRICAMM handle, IddkImageKind kind, IddkImageFormat format, byte count,
                                     ArrayList<IddkImage> images, IddkInteger maxEyeSubtypes) {
        if (best == null) {
            return new IddkResult(IddkResult.IDDK_SE_NO_QUALIFIED_FRAME);
        }
        images.add(new IddkImage(best.pixels, best.width, best.height));
        maxEyeSubtypes.setValue(1);
        return opened(handle);
    }

    /** The best frame as an ISO/IEC 19794-6 iris image record. */
    public IddkResult getResultIsoImage(HIRICAMM handle, IddkIsoRevision revision, IddkImageFormat format,
                                        IddkImageKind kind, byte compression, IddkEyeSubType eye,
                                        IddkDataBuffer buffer) {
        if (best == null) {
            return new IddkResult(IddkResult.IDDK_SE_NO_QUALIFIED_FRAME);
        }
        buffer.data = Records.irisImage(best.pixels, best.width, best.height, bestQuality);
        return opened(handle);
    }

    public IddkResult getResultQuality(HIRICAMM handle, ArrayList<IddkIrisQuality> qualities,
                                       IddkInteger maxEyeSubtypes) {
        if (best == null) {
            return new IddkResult(IddkResult.IDDK_SE_NO_QUALIFIED_FRAME);
        }
        qualities.add(new IddkIrisQuality(bestQuality));
        return opened(handle);
    }

    /**
     * In this stub the call only records the requested on or off state in leds and ignores
     * duration, whereas the IDDK switches the camera's LED itself.
     */
    public IddkResult controlLed(HIRICAMM handle, IddkLedId led, boolean on, int duration) {
        leds.put(led.getValue(), on);
        return opened(handle);
    }

    /**
     * As with controlLed, this stub only records the on or off state and ignores period and
     * duration, whereas the IDDK makes the camera's LED blink.
     */
    public IddkResult controlBlinkingLed(HIRICAMM handle, IddkLedId led, boolean on, int period, int duration) {
        leds.put(led.getValue(), on);
        return opened(handle);
    }

    public IddkResult stopCapture(HIRICAMM handle) {
        status = 0;
        return opened(handle);
    }

    public IddkResult deinitCamera(HIRICAMM handle) {
        return opened(handle);
    }
}
