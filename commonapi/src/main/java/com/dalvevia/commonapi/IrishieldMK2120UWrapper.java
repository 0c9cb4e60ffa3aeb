/*
 * Wraps an iris camera SDK (Iddk2000Apis) behind a small device API. SetApplicationContext
 * registers a USB broadcast receiver and requests permission. InitDevice configures the SDK, then
 * scans for devices, opens the first one listed and reads its serial number. BeginCapture
 * initializes the camera and launches CaptureTask, which polls stream frames and capture status,
 * drives LEDs and audio cues, and reports frames, the best image, an ISO template and a quality
 * score through HelperInterface.handlerFunction. The wrapper and the task share mDeviceHandle,
 * mCaptureInfo, mCurrentStatus and mCaptureResult, so SetApplicationContext and InitDevice must
 * run before BeginCapture, and UnInitDevice closes the device and unregisters the receiver.
 */
package com.dalvevia.commonapi;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import com.iritech.iddk.android.HIRICAMM;
import com.iritech.iddk.android.Iddk2000Apis;
import com.iritech.iddk.android.IddkCaptureStatus;
import com.iritech.iddk.android.IddkConfig;
import com.iritech.iddk.android.IddkDataBuffer;
import com.iritech.iddk.android.IddkDeviceConfig;
import com.iritech.iddk.android.IddkDeviceInfo;
import com.iritech.iddk.android.IddkEyeSubType;
import com.iritech.iddk.android.IddkImage;
import com.iritech.iddk.android.IddkImageFormat;
import com.iritech.iddk.android.IddkImageKind;
import com.iritech.iddk.android.IddkInteger;
import com.iritech.iddk.android.IddkIrisQuality;
import com.iritech.iddk.android.IddkIsoRevision;
import com.iritech.iddk.android.IddkLedId;
import com.iritech.iddk.android.IddkResult;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IrishieldMK2120UWrapper {

    /**
     * Receives every frame and final result from CaptureTask; BeginCapture returns 1 without
     * starting when this is null.
     */
    HelperInterface callback = null;

    /**
     * Set by SetApplicationContext through a cast to Activity, so a non-Activity context makes
     * that method return false; used to register and unregister mUsbReceiver and to build the
     * permission PendingIntent.
     */
    Activity context;

    /**
     * deviceID, vendorID and deviceType stay 0 until searchDeviceAndRequestPermission finds a
     * matching USB device and copies the searched ids here.
     */
    private int deviceID = 0;
    private int vendorID = 0;
    private String deviceMake = "Iritech Inc";
    private String deviceModel = "Irishield MK2120U";
    /**
     * Filled by InitDevice with the first 16 characters of the serial reported by getDeviceInfo;
     * stays empty if that call fails.
     */
    private String deviceSerialNo = "";
    private int deviceType = 0;
    /**
     * BeginCapture returns 2 for any value other than IIR, compared ignoring case.
     */
    private String biometricType = "IIR";
    private int thresholdQuality = 60;
    /**
     * Compared in CaptureTask against elapsed System.currentTimeMillis time in streaming mode; 0
     * turns the timeout off.
     */
    private int captureTimeOut = 0;

    private int quality = 0;

    /**
     * Action of the PendingIntent passed to requestPermission; mUsbReceiver listens for it to
     * learn whether permission was granted.
     */
    public static final String ACTION_USB_PERMISSION = "com.dalvevia.commonapi.USB_PERMISSION";

    /**
     * Static USB state, shared by every instance of the wrapper; mDeviceConnection and mInterface
     * are set only when mUsbReceiver sees permission granted.
     */
    public static UsbManager mManager;
    public static UsbDevice mDevice;
    public static UsbDeviceConnection mDeviceConnection;
    public static UsbInterface mInterface;
    public static PendingIntent mPermissionIntent = null;

    /**
     * Obtained in InitDevice; onPostExecute reads this static field, while doInBackground uses the
     * copy passed in params[0].
     */
    private static Iddk2000Apis mApis = null;

    /**
     * These four objects are created together in InitDevice only when mDeviceHandle is null;
     * UnInitDevice nulls the handle so the next InitDevice builds fresh ones.
     */
    private HIRICAMM mDeviceHandle = null;
    private IddkCaptureStatus mCurrentStatus = null;
    private IddkResult mCaptureResult = null;
    private IddkCaptureInfo mCaptureInfo = null;

    private ArrayList<String> deviceDescs;

    /**
     * mIsCameraReady follows initCamera/deinitCamera and mIspreviewing follows task
     * launch/stopCapture, so startCamera and stopCamera only do the stages that are pending. busy
     * is true from the start of doInBackground until onPostExecute, and BeginCapture returns 3
     * during that time.
     */
    private boolean mIspreviewing = false;
    private boolean mIsCameraReady = false;
    private boolean busy = false;

    /**
     * Runs one capture on a background thread. params must be {Iddk2000Apis, IddkResult, ...};
     * only the first two are read. It returns 0 or -1, and onPostExecute stops the camera in
     * either case.
     */
    private class CaptureTask extends AsyncTask<Object, Bitmap, Integer> {

        IddkResult iRet;

        @Override
        protected Integer doInBackground(Object... params) {
            busy = true;
            ArrayList<IddkImage> monoImages = new ArrayList<IddkImage>();
            IddkCaptureStatus captureStatus = new IddkCaptureStatus(0);

            iRet = (IddkResult) params[1];
            Iddk2000Apis mApis = (Iddk2000Apis) params[0];
            boolean bRun = true;
            boolean eyeDetected = false;

            Log.d("IRITECH", "StartCapture...");
            // Mode, count, quality and operation mode come from setNativeConfig. The LED calls
            // that follow run before the result check, so they happen whether or not startCapture
            // succeeded.
            iRet = mApis.startCapture(mDeviceHandle, mCaptureInfo.getCaptureMode(),
                    mCaptureInfo.getCount(), mCaptureInfo.getQualitymode(),
                    mCaptureInfo
                            .getCaptureOperationMode(),
                    new IddkEyeSubType(0),
                    true, null);
            IddkLedId greenLedId = new IddkLedId(3);
            IddkLedId redLedId = new IddkLedId(4);
            IddkLedId orangeLedId = new IddkLedId(6);

            mApis.controlLed(mDeviceHandle, greenLedId, false, 0);
            mApis.controlLed(mDeviceHandle, redLedId, true, 0);

            // A failed start is stored in mCaptureResult and ends the task with no callback;
            // onPostExecute still tears the camera down.
            if (iRet.intValue() != 0) {
                Log.d("IRITECH", "StartCapture failed");
                mCaptureResult = iRet;
                return -1;
            }
            // Start of the timeout window. For example, with captureTimeOut 10000, the pass whose
            // end time is more than 10000 ms after start reports a timeout.
            long start = System.currentTimeMillis();
            while (bRun) {

                long end = System.currentTimeMillis();

                // Filled by getStreamImage and reused by getResultQuality after a finished
                // capture.
                IddkInteger maxEyeSubtypes = new IddkInteger();

                // In streaming mode each pass fetches a frame and sends it to the callback with
                // the final flag false. IDDK_SE_NO_FRAME_AVAILABLE falls back to reading the
                // capture status instead.
                if (mCaptureInfo.isShowStream()) {
                    iRet = mApis.getStreamImage(mDeviceHandle, monoImages, maxEyeSubtypes, captureStatus);
                    if (captureTimeOut != 0 && (end - start) > captureTimeOut) {
                        mApis.controlLed(mDeviceHandle, redLedId, false, 0);
                        Log.d("IRITECH", "TIMEOUT");
                        // On timeout the callback gets code 1 with the final flag true, using the
                        // frame from the last getStreamImage, or no image when it gave none. No
                        // result image is read.
                        if (monoImages.isEmpty()) {
                            callback.handlerFunction(null, 0, 0, 1, IritechUtility.getErrorDesc(iRet), true, null, 0, 0);
                        } else {
                            callback.handlerFunction(monoImages.get(0).getImageData(), monoImages.get(0).getImageHeight(), monoImages.get(0).getImageWidth(), 1, IritechUtility.getErrorDesc(iRet), true, null, 0, 0);
                        }
                        return -1;
                    }
                    // Each good frame goes out as image 0 with code 0 and the final flag false, so
                    // the receiver sees a live preview.
                    if (iRet.intValue() == 0) {
                        callback.handlerFunction(monoImages.get(0).getImageData(), monoImages.get(0).getImageHeight(), monoImages.get(0).getImageWidth(), iRet.intValue(), IritechUtility.getErrorDesc(iRet), false, null, 0, 0);
                    } else if (iRet.intValue() == IddkResult.IDDK_SE_NO_FRAME_AVAILABLE) {
                        iRet = mApis.getCaptureStatus(mDeviceHandle, captureStatus);
                        mCurrentStatus.setValue(captureStatus.getValue());
                    }
                } else {
                    // Without streaming, the loop only polls status, pausing 60 ms per pass
                    // through IritechUtility.sleep.
                    iRet = mApis.getCaptureStatus(mDeviceHandle, captureStatus);
                    mCurrentStatus.setValue(captureStatus.getValue());
                    IritechUtility.sleep(60L);
                }

                // Any non-zero result ends the loop. In streaming mode this includes a
                // getStreamImage error other than no-frame-available, or a failed status read.
                if (iRet.intValue() == 0) {
                    // status 2: eye detected, status 3: capture finished
                    if (captureStatus.intValue() == 2) {
                        // Status 2 repeats on many passes; eyeDetected limits the sound and LED
                        // change to the first one in this capture.
                        if (!eyeDetected) {
                            // Audio Messages
                            byte[] audio = Base64.decode(IddkAudioFiles.EYE_DETECTED_AUDIO, Base64.NO_WRAP);
                            try {
                                IddkAudioFiles.playAudioFileViaAudioTrack(audio);
                            } catch (Exception ex) {
                                Log.d("IRITECH", exception2String(ex));
                            }
                            mApis.controlLed(mDeviceHandle, greenLedId, false, 0);
                            mApis.controlBlinkingLed(mDeviceHandle, orangeLedId, true, 50, 0);
                            Log.d("IRITECH", "Eye Detected");
                            eyeDetected = true;
                            mCurrentStatus.setValue(2);
                        }
                    } else if (captureStatus.intValue() == 3) {
                        byte[] audio = Base64.decode(IddkAudioFiles.CLICK_AUDIO, Base64.NO_WRAP);
                        try {
                            IddkAudioFiles.playAudioFileViaAudioTrack(audio);
                        } catch (Exception ex) {
                            Log.d("IRITECH", exception2String(ex));
                        }
                        Log.d("IRITECH", "Capture finished");
                        bRun = false;
                        mCurrentStatus.setValue(3);
                    } else if (captureStatus.intValue() == 5) {
                        bRun = false;
                        mCurrentStatus.setValue(5);
                        mApis.controlLed(mDeviceHandle, orangeLedId, false, 0);
                        mApis.controlLed(mDeviceHandle, redLedId, false, 0);
                    }
                } else
                    bRun = false;
            }
            // Holds the last code from the loop for later readers of mCaptureResult.
            mCaptureResult = iRet;

            // Only a loop that recorded status 3 reads the result image; an error or status 5
            // falls through to return 0 with no final callback.
            if (mCurrentStatus.getValue() == 3) {
                ArrayList<IddkImage> monoBestImage = new ArrayList<IddkImage>();

                IddkInteger maxEyeSubtypes = new IddkInteger();
                // Fills monoBestImage with the best image of the capture; the callbacks below send
                // its first entry.
                iRet = mApis.getResultImage(mDeviceHandle, new IddkImageKind(1),
                        new IddkImageFormat(2), (byte) 0x01, monoBestImage, maxEyeSubtypes);

                // IDDK_SE_NO_QUALIFIED_FRAME is reported to the callback as final with no template.
                // Other non-zero codes only switch off the LEDs and end without a callback.
                if (iRet.intValue() != 0) {
                    if (iRet.intValue() == IddkResult.IDDK_SE_NO_QUALIFIED_FRAME) {
                        mApis.controlLed(mDeviceHandle, redLedId, false, 0);
                        callback.handlerFunction(monoBestImage.get(0).getImageData(), monoBestImage.get(0).getImageHeight(), monoBestImage.get(0).getImageWidth(), iRet.intValue(), IritechUtility.getErrorDesc(iRet), true, null, 0, 0);
                        return -1;
                    } else {
                        mApis.controlLed(mDeviceHandle, redLedId, false, 0);
                        mApis.controlLed(mDeviceHandle, orangeLedId, false, 0);
                    }
                } else {

                    // On success the status LEDs switch from orange to green before the ISO
                    // template is read.
                    mApis.controlLed(mDeviceHandle, orangeLedId, false, 0);
                    mApis.controlLed(mDeviceHandle, greenLedId, true, 3000);

                    IddkDataBuffer enroll_template = new IddkDataBuffer();
                    // The template bytes in enroll_template become the template argument of the
                    // success callback; a non-zero result sends the image with a null template and
                    // returns -1.
                    iRet = mApis.getResultIsoImage(mDeviceHandle, new IddkIsoRevision(2), new IddkImageFormat(10), new IddkImageKind(4104), (byte) 7, new IddkEyeSubType(0), enroll_template);

                    if (iRet.intValue() == 0) {
                        ArrayList<IddkIrisQuality> qualities = new ArrayList<IddkIrisQuality>();
                        // The result of getResultQuality is not checked; the callback takes the
                        // total score of the first entry.
                        mApis.getResultQuality(mDeviceHandle, qualities, maxEyeSubtypes);
                        callback.handlerFunction(monoBestImage.get(0).getImageData(), monoBestImage.get(0).getImageHeight(), monoBestImage.get(0).getImageWidth(), iRet.intValue(), IritechUtility.getErrorDesc(iRet), true, enroll_template.getData(), qualities.get(0).getTotalScore(), 0);
                    } else {
                        callback.handlerFunction(monoBestImage.get(0).getImageData(), monoBestImage.get(0).getImageHeight(), monoBestImage.get(0).getImageWidth(), iRet.intValue(), IritechUtility.getErrorDesc(iRet), true, null, 0, 0);
                        return -1;
                    }
                }
            }
            // Reached after success and also after loop errors or status 5, so 0 does not by
            // itself mean a template was delivered.
            return 0;

        }

        @Override
        protected void onProgressUpdate(Bitmap... bm) {

        }

        @Override
        protected void onPostExecute(Integer result) {
            // Runs on the UI thread after every doInBackground return. It clears busy, turns off
            // the green and red LEDs and stops capture and camera, so the next BeginCapture starts
            // from initCamera again.
            busy = false;
            Log.d("IRITECH", "Stoping Camera()");
            IddkLedId greenLedId = new IddkLedId(3);
            IddkLedId redLedId = new IddkLedId(4);
            mApis.controlLed(mDeviceHandle, greenLedId, false, 0);
            mApis.controlLed(mDeviceHandle, redLedId, false, 0);
            stopCamera(false);
        }
    }

    /**
     * Turns an exception's full stack trace into text for the debug log.
     */
    private String exception2String(Exception ex) {
        StringWriter errors = new StringWriter();
        ex.printStackTrace(new PrintWriter(errors));

        return errors.toString();
    }

    public IrishieldMK2120UWrapper(HelperInterface callback) {
        this.callback = callback;
    }

    /**
     * Returns true once the receiver is registered, even when no matching device is attached,
     * because the search result is ignored. The permission answer arrives later in mUsbReceiver.
     */
    public boolean SetApplicationContext(Context context) {
        try {
            Log.d("IRITECH", "SetApplicationContext() Start");
            this.context = (Activity) context;
            mManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            this.context.registerReceiver(mUsbReceiver, filter);

            // Arguments are product id then vendor id, the same pair mUsbReceiver matches on
            // attach.
            searchDeviceAndRequestPermission(0xF001, 0x1F63);
            Log.d("IRITECH", "SetApplicationContext() End");
            return true;
        } catch (Exception ex) {
            Log.d("IRITECH", exception2String(ex));
            return false;
        }
    }

    public int GetAttachedDeviceID() {
        Log.d("IRITECH", "GetAttachedDeviceID");
        return deviceID;
    }

    public int GetAttachedDeviceVendorID() {
        Log.d("IRITECH", "GetAttachedDevicevendorID()");
        return vendorID;
    }

    public String GetDeviceMake() {
        Log.d("IRITECH", "GetDeviceMake()");
        return deviceMake;
    }

    public String GetDeviceModel() {
        Log.d("IRITECH", "GetDeviceModel()");
        return deviceModel;
    }

    public String GetDeviceSerialNumber() {
        Log.d("IRITECH", "GeteDeviceSerialNumber()");
        return deviceSerialNo;
    }

    public int GetDeviceType() {
        Log.d("IRITECH", "GetDeviceType()");
        return deviceType;
    }

    public void SetThresholdQuality(int thresholdQuality) {
        Log.d("IRITECH", "SetThresholdQuality()");
        this.thresholdQuality = thresholdQuality;
    }

    public void SetCaptureTimeout(int captureTimeOut) {
        Log.d("IRITECH", "SetCaptureTimeour()");
        this.captureTimeOut = captureTimeOut;
    }

    /**
     * Returns 0 when the device opens or is already open, otherwise the SDK error code or
     * IDDK_DEVICE_NOT_FOUND. The id argument is not read, and only the first scanned device is
     * opened.
     */
    public int InitDevice(int id) {
        Log.d("IRITECH", "InitDevice() Start");
        if (mDeviceHandle == null) {
            Log.d("IRITECH", "DeviceHandle is null. So initializing Device.");
            mApis = Iddk2000Apis.getInstance(context);
            mDeviceHandle = new HIRICAMM();
            mCurrentStatus = new IddkCaptureStatus();
            mCaptureResult = new IddkResult();
            mCaptureInfo = new IddkCaptureInfo();
            IddkConfig iddkConfig = new IddkConfig();
            iddkConfig.setCommStd(0x01);
            iddkConfig.setEnableLog(false);

            // SDK configuration is applied before scanning; a non-zero result returns at once and
            // leaves the objects created above in place.
            IddkResult ret = Iddk2000Apis.setSdkConfig(iddkConfig);
            if (ret.getValue() != 0) {
                Log.d("IRITECH", "Error setting device configuration.");
                Log.d("IRITECH", "InitDevice() End");
                return ret.intValue();
            }

            Log.d("IRITECH", "Searching for device.");
            // When no matching USB device is listed, or asking for permission fails, the scan is
            // skipped and IDDK_DEVICE_NOT_FOUND is returned.
            if (searchDeviceAndRequestPermission(0xF001, 0x1F63)) {
                deviceDescs = new ArrayList<String>();
                ret = mApis.scanDevices(deviceDescs);

                if ((ret.intValue() == 0) && (deviceDescs.size() > 0)) {
                    Log.d("IRITECH", "Opening Device");
                    ret = mApis.openDevice(deviceDescs.get(0), mDeviceHandle);
                    if (ret.intValue() == 0) {
                        Log.d("IRITECH", "Open Device Success.");
                        IddkDeviceInfo deviceInfo = new IddkDeviceInfo();
                        Log.d("IRITECH", "Reading Device Serial Number");
                        if (mApis.getDeviceInfo(mDeviceHandle, deviceInfo).intValue() == 0) {
                            // substring(0, 16) keeps the first 16 characters and needs the
                            // reported serial to have at least that many.
                            deviceSerialNo = deviceInfo.getSerialNumber().substring(0, 16);
                        }
                    }
                } else {
                    Log.d("IRITECH", "Scan device failed.");
                    Log.d("IRITECH", "InitDevice() End");
                    return ret.intValue();
                }
            } else {
                ret = new IddkResult(IddkResult.IDDK_DEVICE_NOT_FOUND);
            }
            // The openDevice result is returned; a failed getDeviceInfo leaves it unchanged and
            // the serial empty.
            return ret.intValue();
        } else {
            Log.d("IRITECH", "Device already in open state.");
        }
        Log.d("IRITECH", "InitDevice() End");
        return 0;
    }

    /**
     * Each teardown step has its own try, so a failing stopCamera still lets closeDevice run. The
     * handle is nulled in finally, so a later InitDevice reopens from scratch. An early return on
     * a null handle leaves the receiver registered.
     */
    public int UnInitDevice() {
        Log.d("IRITECH", "UnInitDevice() Start");
        if (mDeviceHandle == null) {
            Log.d("IRITECH", "Device Handle is null");
            Log.d("IRITECH", "UnInitDevice() End");
            return 0;
        }

        try {
            Log.d("IRITECH", "Stopping Camera()");
            stopCamera(false);
        } catch (Exception ex) {
            Log.d("IRITECH", exception2String(ex));
        }
        try {
            Log.d("IRITECH", "Closing Device");
            mApis.closeDevice(mDeviceHandle);
        } catch (Exception ex) {
            Log.d("IRITECH", exception2String(ex));
        } finally {
            mDeviceHandle = null;
        }

        try {
            if (mUsbReceiver != null) {
                Log.d("IRITECH", "Unregistering USBReciever()");
                context.unregisterReceiver(mUsbReceiver);
            }
        } catch (Exception ex) {
        }
        // With mUsbReceiver null, a second UnInitDevice skips unregistering.
        mUsbReceiver = null;
        Log.d("IRITECH", "UnInitDevice() End");
        return 0;

    }

    /**
     * Returns 0 once the capture task is launched, 1 with no callback, 2 for a wrong biometric
     * type, 3 while a capture is running and -1 when the camera fails to start. The capture
     * outcome itself arrives later through the callback.
     */
    public int BeginCapture() {
        Log.d("IRITECH", "BeginCapture() Start");
        if (callback == null) {
            Log.d("IRITECH", "CallbackHandler is null");
            Log.d("IRITECH", "BeginCapture() End");
            return 1;
        }

        if (!biometricType.equalsIgnoreCase("iir")) {
            Log.d("IRITECH", "Invalid biometric Type. Expected IIR");
            Log.d("IRITECH", "BeginCapture() End");
            return 2;
        }
        if (busy) {
            Log.d("IRITECH", "Device already in capture mode.");
            Log.d("IRITECH", "BeginCapture() End");
            return 3;
        }

        Log.d("IRITECH", "Starting Camera");
        if (startCamera(false)) {
            Log.d("IRITECH", "Camere Started Successfully!");
            Log.d("IRITECH", "BeginCapture() End");
            return 0;
        } else {
            Log.d("IRITECH", "Camera Start failed!");
            Log.d("IRITECH", "BeginCapture() End");
            return -1;
        }
    }

    /**
     * Brings the camera up in two stages, initCamera then the capture task, and skips a stage
     * whose flag is already set. The sound argument is not read.
     */
    private boolean startCamera(boolean sound) {
        if (!mIsCameraReady) {
            IddkInteger imageWidth = new IddkInteger();
            IddkInteger imageHeight = new IddkInteger();
            IddkResult ret = mApis.initCamera(mDeviceHandle, imageWidth, imageHeight);

            if (ret.intValue() != 0) {
                Log.d("IRITECH", "Failed to initialize the camera.");
                return false;
            } else {
                mIsCameraReady = true;
                Log.d("IRITECH", "Camera ready");
            }
        }
        if (!mIspreviewing) {
            if (setNativeConfig() < 0) {
                Log.d("IRITECH", "Failed to get current setting values.");
                return false;
            }
            CaptureTask captureTask = new CaptureTask();
            // mIspreviewing is set after execute, marking capture as started so that stopCamera
            // calls stopCapture.
            captureTask.execute(mApis, mCaptureResult, mCurrentStatus);
            mIspreviewing = true;
        }
        return true;
    }

    /**
     * Fixes the capture settings for a single capture and returns 0. Streaming follows the
     * device's enableStream setting when getDeviceConfig succeeds and is on when that call fails.
     */
    private int setNativeConfig() {
        mCaptureInfo.setCaptureOperationMode(1);
        mCaptureInfo.setCount(1);
        mCaptureInfo.setCaptureMode(1);
        mCaptureInfo.setQualitymode(1);
        mCaptureInfo.setSaveBest(false);

        IddkDeviceConfig deviceConfig = new IddkDeviceConfig();
        IddkResult iRet = mApis.getDeviceConfig(mDeviceHandle, deviceConfig);
        boolean isShowImages = (iRet.getValue() == 0) ? deviceConfig.isEnableStream() : true;
        mCaptureInfo.setShowStream(isShowImages);
        return 0;
    }

    /**
     * Undoes startCamera in reverse order. If stopCapture or deinitCamera fails, it returns that
     * code and leaves the flag set, so a later call retries that stage. With nothing running, it
     * returns a result of 0.
     */
    private IddkResult stopCamera(boolean sound) {
        IddkResult iRet = new IddkResult();
        iRet.setValue(0);
        if (mIspreviewing) {
            iRet = mApis.stopCapture(mDeviceHandle);
            if (iRet.getValue() != 0) {
                return iRet;
            }
            mIspreviewing = false;
        }
        if (mIsCameraReady) {
            iRet = mApis.deinitCamera(mDeviceHandle);
            if (iRet.getValue() != 0) {
                return iRet;
            }
            mIsCameraReady = false;
        }
        return iRet;
    }

    /**
     * Looks for the first attached device whose product and vendor ids equal the arguments,
     * records the ids and asks for permission. It returns true on a match whatever the user
     * answers later. Any exception, for example when mManager was never set, gives false.
     */
    private boolean searchDeviceAndRequestPermission(int PID, int VID) {
        try {
            boolean rs = false;
            HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            UsbDevice device;
            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();
                long productid = device.getProductId();
                long vendorid = device.getVendorId();
                if (productid == PID && vendorid == VID) {
                    rs = true;
                    this.deviceID = PID;
                    this.vendorID = VID;
                    this.deviceType = 0;

                    mPermissionIntent = null;
                    mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(
                            ACTION_USB_PERMISSION), 0);
                    mManager.requestPermission(device, mPermissionIntent);
                    break;
                }
            }
            return rs;
        } catch (Exception ex) {
            Log.d("IRITECH", exception2String(ex));
            return false;
        }
    }

    /**
     * On attach it requests permission for the first matching device; on detach it only logs. On
     * the permission broadcast it opens a connection and takes interface 0 when permission was
     * granted and the device extra is present.
     */
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

                Log.d("IRITECH", "Device Attached");
                HashMap<String, UsbDevice> deviceList = mManager
                        .getDeviceList();
                Iterator<UsbDevice> deviceIterator = deviceList.values()
                        .iterator();
                UsbDevice device;
                boolean found = false;
                while (deviceIterator.hasNext()) {
                    device = deviceIterator.next();
                    long productid = device.getProductId();
                    long vendorid = device.getVendorId();
                    if (productid == 0xF001 && vendorid == 0x1F63) {
                        found = true;
                        mPermissionIntent = null;
                        mPermissionIntent = PendingIntent.getBroadcast(context,
                                0, new Intent(ACTION_USB_PERMISSION), 0);
                        mManager.requestPermission(device, mPermissionIntent);

                    }
                    if (found) {
                        break;
                    }
                }

                if (found) {
                    Log.d("IRITECH", "Device Found ");
                } else {
                    Log.d("IRITECH", "Device not Found ");
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                Log.d("IRITECH", "Device Removed");
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                Log.d("IRITECH", "Usb permission requested");
                // Locks the receiver object itself, so permission results handled by this receiver
                // run one at a time.
                synchronized (this) {
                    UsbDevice device = intent
                            .getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    if (intent.getBooleanExtra(
                            UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if (device != null) {
                            mDeviceConnection = mManager.openDevice(device);

                            mInterface = device.getInterface(0);

                        }
                    }
                }
            }
        }
    };
}
