/*
 * Wraps the mfs100api fingerprint library for an Android app. It finds the scanner on USB, gets
 * permission, opens a connection, initializes the library and runs captures on a background thread
 * that reports frames and results through a HelperInterface callback. Calls go in this order:
 * constructor, then SetApplicationContext (gets UsbManager, registers mUsbReceiver, requests
 * permission), then InitDevice once a connection is open, then BeginCapture. When permission is
 * granted, the receiver opens the device; for product ID 0x8613 it first loads firmware, closes
 * the connection and asks again for product ID 0x1005. The library handle gbldevice, ISOData and
 * the USB fields are static, so every instance shares them, and the busy flag is shared between
 * the caller's thread and the capture thread.
 */
package com.dalvevia.commonapi;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.mantra.mfs100.mfs100api;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.util.EncodingUtils;

public class MantraWrapper31 {

    /**
     * Gets every preview frame and the final result from the capture thread; BeginCapture refuses
     * to start with -1121 while this is null.
     */
    HelperInterface callback = null;
    /**
     * Set to 31 by FindDeviceAndRequestPermission for any listed USB device, matching or not.
     * load_firmware sets it to 0 and back to 31 only after a successful firmware load.
     */
    private int DeviceID = 0;
    private int VendorID = 0;
    private String Make = "MANTRA";
    private String Model = "MFS100";
    private String SerialNo = "";
    private String SerialNoStatic = "";
    private int DeviceType = 0;
    private String BioDataType = "FMR";
    /**
     * The capture loop finishes once a frame's quality is greater than or equal to this value.
     */
    private int ThresholdQuality = 60;
    /**
     * Passed unchanged to MFS100StartXcan as the scan timeout.
     */
    private int CaptureTimeOut = 10000;
    private int Quality = 0;
    private int NFIQ = 0;
    /**
     * Size of a raw image: rawdata holds Width * Height = 316 * 354 = 111864 bytes, one per pixel.
     */
    private int Width = 316, Height = 354;
    byte[] rawdata;
    /**
     * Last extracted template or image, trimmed to the length the library reports; static, so all
     * instances share it.
     */
    private static byte[] ISOData = null;
    /**
     * Library handle from MFS100Init; 0 means not initialized, and InitDevice skips initialization
     * while it is nonzero.
     */
    private static long gbldevice = 0;
    private int MFS100_E_SUCCESS = 0;
    /**
     * ALPHA_8 bitmap that the library fills on every preview and final bitmap call.
     */
    Bitmap bi_view = Bitmap.createBitmap(Width, Height, Bitmap.Config.ALPHA_8);
    /**
     * 1 while the capture thread's loop runs; BeginCapture refuses to start while it is 1, and
     * setting it to 0 from any method ends the loop after the current frame.
     */
    int busy = 0;
    /**
     * The constructor deletes and recreates this directory.
     */
    String Storagepath = "/sdcard/MFS100/";


    //region"USB Variables"
    public static final String ACTION_USB_PERMISSION = "com.dalvevia.commonapi.USB_PERMISSION";
    /**
     * Set by SetApplicationContext; the search and the receiver both list devices through it, so
     * neither works before that call.
     */
    public static UsbManager mManager;
    public static UsbDevice mDevice;
    /**
     * Opened by the receiver when permission is granted; Init_Device and load_firmware both need
     * it.
     */
    public static UsbDeviceConnection mDeviceConnection;
    public static UsbInterface mInterface;
    /**
     * Rebuilt before every permission request so the answer comes back as ACTION_USB_PERMISSION.
     */
    public static PendingIntent mPermissionIntent = null;
    //endregion

    Activity context;

    /**
     * Tries to delete the storage directory and then makes sure it exists. File.delete removes a
     * directory only when it is empty, so existing files stay, and the mkdirs call then finds the
     * directory already there.
     */
    public MantraWrapper31(HelperInterface callback) {
        this.callback = callback;

        removeDirIfExists(Storagepath);
        createDirIfNotExists(Storagepath);

        CommonMethods.writeLog("MantraWrapper constructor done");

    }

    /**
     * appContext must be an Activity: any other Context throws ClassCastException and the method
     * returns false. The receiver is registered before the permission request so the permission
     * answer is caught. The result of the device search is ignored, so true means only that setup
     * ran, not that a scanner was found.
     */
    public boolean SetApplicationContext(Context appContext) {

        try {
            CommonMethods.writeLog("MantraWrapper.SetApplicationContext starting");
            context = (Activity) appContext;
            CommonMethods.writeLog("MantraWrapper.SetApplicationContext done");

            mManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);

            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

            CommonMethods.writeLog("MantraWrapper.SetApplicationContext register start");
            context.registerReceiver(mUsbReceiver, filter);
            CommonMethods.writeLog("MantraWrapper.SetApplicationContext register end");

            // Looks first for product ID 0x8613; the receiver loads firmware into such a device
            // once permission arrives.
            FindDeviceAndRequestPermission(0x8613, 0x4b4);

            return true;
        } catch (Exception ex) {

            CommonMethods.writeLog("SetApplicationContext: " + ex.getMessage());
            return false;
        }
    }

    public int GetAttachedDeviceID() {
        return this.DeviceID;
    }

    public int GetAttachedDeviceVendorID() {
        return this.VendorID;
    }

    public String GetDeviceMake() {
        return this.Make;
    }

    public String GetDeviceModel() {
        return this.Model;
    }

    public String GetDeviceSerialNumber() {
        return this.SerialNo;
    }

    public int GetDeviceType() {
        return this.DeviceType;
    }

    public void SetFingerprintBiometricDataType(String bioDataType) {
        this.BioDataType = bioDataType;
    }

    public void SetThresholdQuality(int iquality) {
        this.ThresholdQuality = iquality;
    }

    public void SetCaptureTimeout(int iTimeout) {
        this.CaptureTimeOut = iTimeout;
    }

    /**
     * Accepts only Device_ID 31 (otherwise -1101) and returns 0 at once when a handle already
     * exists. If a 0x8613 device is found, it returns 0 without initializing, because firmware
     * loading and the later permission request run through the receiver; the caller must call
     * again once the device reappears as 0x1005. If a 0x1005 device is found, or none at all,
     * Init_Device runs right away on whatever connection an earlier permission grant opened.
     */
    public int InitDevice(int Device_ID) {
        int ret = -1;
        if (Device_ID != 31) {
            return -1101;
        }

        if (gbldevice == 0) {
            try {
                ret = FindDeviceAndRequestPermission(0x8613, 0x4b4);
                if (ret == 0) {
                    CommonMethods.writeLog("InitDevice.FindDeviceAndRequestPermission(34323, 1204)==0");

                    return 0;
                } else {
                    ret = FindDeviceAndRequestPermission(0x1005, 0x4b4);
                    if (ret == 0) {
                        CommonMethods.writeLog("InitDevice.FindDeviceAndRequestPermission(4101, 1204)==0");
                        ret = Init_Device();
                        CommonMethods.writeLog("InitDevice.Init_Device: res=" + String.valueOf(ret));
                        return ret;
                    } else {
                        CommonMethods.writeLog("InitDevice.Else Part.");
                        ret = Init_Device();
                        CommonMethods.writeLog("InitDevice.Else.Init_Device: res=" + String.valueOf(ret));
                        return ret;
                    }
                }
            } catch (Exception ex) {
                CommonMethods.writeLog("InitDevice.Exception: " + ex.getMessage());
                return -1;
            }
        } else {
            CommonMethods.writeLog("InitDevice: gbldevice != 0");
            return 0;
        }
    }

    /**
     * Clears the capture state, then calls MFS100Init with an 8-byte serial buffer and fixed
     * arguments. Errors are read from MFS100LastErrorCode and mapped through CheckError, which
     * also fills ErrorString. On success it stores the handle and serial; any exception returns
     * 1312.
     */
    private int Init_Device() {
        int ret = -1;
        int res = -1890;

        busy = 0;
        SerialNo = "";
        rawdata = null;
        ISOData = null;

        try {
            // A null connection is only logged; the getFileDescriptor call below then throws, and
            // the catch returns 1312.
            if (mDeviceConnection == null) {
                CommonMethods.writeLog("Init_Device.mDeviceConnection is null");
            }
            res = -1;

            mDeviceConnection.getFileDescriptor();

            byte[] serial = new byte[8];
            long device = mfs100api.MFS100Init(serial, 80, 16384, 31);

            CommonMethods.writeLog("InitDevice.mfs100api.MFS100Init(): devicevar=" + String.valueOf(device));

            ret = mfs100api.MFS100LastErrorCode();

            CommonMethods.writeLog("InitDevice.mfs100api.MFS100GetInitErrorCode(): ret=" + String.valueOf(ret));
            if (ret != 0) {
                res = mfs100api.CheckError(ret);
                CommonMethods.writeLog("InitDevice.mfs100api.CheckError(): res=" + String.valueOf(res));
                return res;
            } else {
                res = MFS100_E_SUCCESS;
                gbldevice = device;
                // The serial is read as ASCII from the first 7 of the 8 buffer bytes.
                String ss = EncodingUtils.getAsciiString(serial, 0, 7);
                // A zero handle with no error code is still a failure; CheckError(0) becomes the
                // result and no serial is kept.
                if (gbldevice == 0) {
                    ret = mfs100api.CheckError((int) gbldevice);
                    CommonMethods.writeLog("InitDevice.gbldevice==0: ret=" + String.valueOf(ret));
                    return ret;
                } else {
                    SerialNo = ss;
                    SerialNoStatic = ss;
                    res = MFS100_E_SUCCESS;
                }
            }
            return res;
        } catch (Exception ex) {
            CommonMethods.writeLog("Init_Device: " + ex.toString());
            return 1312;
        }
    }

    /**
     * Clears the capture state and releases the library handle, then zeroes gbldevice so the next
     * InitDevice initializes again. Make and Model stay empty until FindDeviceAndRequestPermission
     * matches a device again.
     */
    public int UnInitDevice() {
        try {

            int ret = -1;

            busy = 0;

            ISOData = null;
            rawdata = null;
            NFIQ = 0;
            Quality = 0;
            Make = "";
            Model = "";
            SerialNo = "";

            DeviceType = -1;

            ret = mfs100api.MFS100Uninit(gbldevice);

            gbldevice = 0;

            CommonMethods.writeLog("UnInitDevice: ret=" + String.valueOf(ret));

            return ret;
        } catch (Exception ex) {
            CommonMethods.writeLog("UnInitDevice: Ex:" + ex.getMessage());
            return 1312;
        }
    }

    /**
     * Checks the callback, the data type ("fmr" or "fir", any case, otherwise -1132) and the busy
     * flag (-1 if a capture is running), then starts the scan. The capture thread starts only when
     * MFS100StartXcan returns 0, and the method returns that library code.
     */
    public int BeginCapture() {
        if (callback == null) {
            return -1121;
        }

        // Accepted types fall through; only the else branch rejects.
        if (BioDataType.equalsIgnoreCase("fmr") || BioDataType.equalsIgnoreCase("fir")) {

        } else {
            return -1132;
        }

        int ret = -1;

        if (busy == 1) {
            return -1;
        }

        busy = 0;

        try {

            CommonMethods.writeLog("BeginCapture:  gbldevice=" + String.valueOf(gbldevice));

            // Returns at once. Frames and the final result reach the callback through CallHandler
            // on a separate thread.
            ret = mfs100api.MFS100StartXcan(gbldevice, 0,CaptureTimeOut);
            CommonMethods.writeLog("BeginCapture: ret=" + String.valueOf(ret));

            if (ret == 0) {
                CaptureFrame();
            }

            return ret;

        } catch (Exception ex) {
            return 1312;
        }
    }

    /**
     * Converts a raw image into a BMP byte array of (316 * 354) + 1078 = 112942 bytes. A return
     * value equal to that length is accepted as success, like 0. Height is passed before Width. On
     * failure CheckError fills ErrorString for the log and the method returns null.
     */
    public byte[] RawToBitmapBytes(byte[] rawData) {
        
        try {
            int ret = -1;


            byte[] Imagedata = new byte[(Width * Height) + 1078];
            ret = mfs100api.MFS100ConvertRawToBmp(gbldevice, rawData, Imagedata, Height, Width);
            if ((ret == 0) || (ret == 112942)) {
                return Imagedata;
            } else {
                mfs100api.CheckError(ret);
                CommonMethods.writeLog("MantraWrapper.RawToBitmapBytes: " + String.valueOf(ret) + " " + mfs100api.ErrorString);
            }
        } catch (Exception ex) {
            CommonMethods.writeLog("MantraWrapper.RawToBitmapBytes: " + ex.toString());
        }

        return null;
    }

    /**
     * Same conversion as RawToBitmapBytes, then decodes the bytes into a Bitmap. Returns null on a
     * library error, an exception, or bytes BitmapFactory cannot decode.
     */
    public Bitmap RawToBitmapImage(byte[] rawData) {
        try {
            byte[] Imagedata = new byte[(Width * Height) + 1078];

            int ret = mfs100api.MFS100ConvertRawToBmp(gbldevice, rawData, Imagedata, Height, Width);

            if ((ret == 0) || (ret == 112942)) {
                return BitmapFactory.decodeByteArray(Imagedata, 0, Imagedata.length);
            } else {
                mfs100api.CheckError(ret);
                CommonMethods.writeLog("MantraWrapper.RawToBitmapImage: " + String.valueOf(ret) + " " + mfs100api.ErrorString);
            }
        } catch (Exception ex) {
            CommonMethods.writeLog("MantraWrapper.RawToBitmapImage: " + ex.toString());
        }

        return null;
    }

    /**
     * Runs from the receiver after permission for a 0x8613 device. It closes that connection
     * whether or not the load worked. On success it sets DeviceID to 31 and requests permission
     * for product ID 0x1005, so the connection Init_Device needs is opened by the next permission
     * broadcast. Returns -1317 if the load fails, -1307 if no 0x1005 device is listed yet, and
     * 1312 on an exception.
     */
    private int load_firmware(int DeviceID) {
        try {
            busy = 0;
            this.DeviceID = 0;
            mDeviceConnection.getFileDescriptor();

            CommonMethods.writeLog("after getFileDescriptor");
            long ret = mfs100api.MFS100LoadFirmware(DeviceID);
            CommonMethods.writeLog("after MFS100LoadFirmware");
            CommonMethods.writeLog("ret = " + String.valueOf(ret));

            if (ret != 0) {
                mDeviceConnection.close();
                return -1317;
            } else {
                this.DeviceID = 31;
                mDeviceConnection.close();
                ret = FindDeviceAndRequestPermission(0x1005, 0x4b4);
                if (ret != 0) {
                    return -1307;
                }
                else
                {
                    return MFS100_E_SUCCESS;
                }
            }
        } catch (Exception ex) {
            CommonMethods.writeLog(ex.getMessage());
            return 1312;
        }
    }

    /**
     * Called only from the capture thread, so the callback runs on that background thread, not the
     * UI thread.
     */
    private void CallHandler(byte[] rawImage, int height, int width, int status, String errorMessage, boolean complete, byte[] isoData, int quality, int finalNFIQ) {

        callback.handlerFunction(rawImage, height, width, status, errorMessage, complete, isoData, quality, finalNFIQ);

    }

    /**
     * Maps quality 1..100 in bands of 20 to 5..1, with higher quality giving a lower number: 65
     * falls in 61..80 and gives 2. Zero, negative and above-100 values give 0.
     */
    private int getNFIQ(int FinQuality) {
        int res = 0;
        if (FinQuality > 0 && FinQuality <= 20) {
            res = 5;
        } else if (FinQuality > 20 && FinQuality <= 40) {
            res = 4;
        } else if (FinQuality > 40 && FinQuality <= 60) {
            res = 3;
        } else if (FinQuality > 60 && FinQuality <= 80) {
            res = 2;
        } else if (FinQuality > 80 && FinQuality <= 100) {
            res = 1;
        }
        return res;
    }

    /**
     * Polls the library in a loop on a new thread. A negative quality or a failed preview ends
     * with a final error callback. A frame below ThresholdQuality sends a progress callback and
     * loops again. A frame at or above the threshold stops the scan, fetches the final image,
     * extracts FMR or FIR data and sends the final callback with complete true.
     */
    private void CaptureFrame() {
        final Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                int status = 0;
                String errorMessage = "";
                boolean complete = false;
                Quality = 0;
                NFIQ = 0;
                int ret = 0;

                // busy is set here, on the capture thread.
                busy = 1;
                // One buffer per capture: each progress callback gets this same array, and the
                // next frame overwrites it.
                rawdata = new byte[Width * Height];
                try {
                    CommonMethods.writeLog("CaptuerFrame: in try");
                    while (busy == 1) {
                        Quality = mfs100api.MFS100GetQuality(gbldevice);
                        CommonMethods.writeLog("CaptuerFrame: after MFS100GetQuality Quality: " + String.valueOf(Quality));
                        // A negative quality is a library error code; CheckError is called to fill
                        // ErrorString for the callback.
                        if (Quality < 0) {
                            busy = 0;
                            complete = true;
                            status = getStatus(Quality);
                            ret = mfs100api.CheckError(Quality);
                            errorMessage = mfs100api.ErrorString;
                            CallHandler(null, 0, 0, status, errorMessage, complete, null, Quality, NFIQ);
                            return;
                        }
                        ret = mfs100api.MFS100GetPreviewBitmapData(gbldevice, rawdata, bi_view);

                        CommonMethods.writeLog("CaptuerFrame: after MFS100GetPreviewBitmapData ret:" + String.valueOf(ret));
                        if (ret != 0) {
                            busy = 0;
                            complete = true;
                            status = getStatus(mfs100api.CheckError(ret));
                            errorMessage = mfs100api.ErrorString;
                            CallHandler(null, 0, 0, status, errorMessage, complete, null, Quality, NFIQ);
                            return;
                        }
                        // With the default threshold 60, a frame of quality 59 sends a progress
                        // callback and loops, and 60 finishes the capture.
                        if (Quality >= ThresholdQuality) {
                            NFIQ = mfs100api.MFS100GetNFIQ(gbldevice);

                            CommonMethods.writeLog("CaptuerFrame: checking Quality: " + String.valueOf(Quality));

                            // busy is cleared before stopping, so the finally block does not stop
                            // the scan a second time.
                            busy = 0;
                            ret = mfs100api.MFS100StopXcan(gbldevice);
                            if (ret != 0) {
                                complete = true;
                                status = getStatus(mfs100api.CheckError(ret));
                                errorMessage = mfs100api.ErrorString;
                                CallHandler(null, 0, 0, status, errorMessage, complete, null, Quality, NFIQ);
                                return;
                            }
                            ret = mfs100api.MFS100GetFinalBitmapData(gbldevice, rawdata, bi_view);
                            if (ret != 0) {
                                complete = true;
                                status = getStatus(mfs100api.CheckError(ret));
                                errorMessage = mfs100api.ErrorString;
                                CallHandler(null, 0, 0, status, errorMessage, complete, null, Quality, NFIQ);
                                return;
                            }
                            complete = true;
                            int ISOData_Size = 0;
                            // Scratch buffer sized Width * Height + 46 (111910 bytes by default).
                            // The result is trimmed to the size the library returns, and a
                            // negative size is the library's error code.
                            byte[] tmp_ISOData = new byte[Width * Height + 46];
                            // The type is checked again because SetFingerprintBiometricDataType
                            // can change it after BeginCapture accepted it; the else branch runs
                            // only then.
                            if (BioDataType.equalsIgnoreCase("fmr")) {
                                ISOData_Size = mfs100api.MFS100ExtractISOTemplate(gbldevice, rawdata, tmp_ISOData);
                            } else if (BioDataType.equalsIgnoreCase("fir")) {
                                ISOData_Size = mfs100api.MFS100ExtractISOImage(gbldevice, rawdata, tmp_ISOData,(byte)0);
                            } else {
                                status = -1132;
                                errorMessage = "Unsupported format";
                                CallHandler(null, 0, 0, status, errorMessage, complete, null, 0, 0);
                                return;
                            }

                            if (ISOData_Size < 0) {
                                status = getStatus(mfs100api.CheckError(ISOData_Size));
                                errorMessage = mfs100api.ErrorString;
                                CallHandler(null, 0, 0, status, errorMessage, complete, null, Quality, NFIQ);
                                return;
                            }
                            // A reported size of 512 keeps the first 512 bytes of the scratch
                            // buffer; a size of 0 gives an empty array, which is still reported
                            // with status 0.
                            ISOData = Arrays.copyOf(tmp_ISOData, ISOData_Size);

                            status = 0;
                            CallHandler(rawdata, Height, Width, status, errorMessage, complete, ISOData, Quality, NFIQ);
                            return;

                        } else {
                            // Progress callback: status 0, complete false, no ISO data, plus the
                            // current raw frame and quality.
                            CallHandler(rawdata, Height, Width, status, errorMessage, complete, null, Quality, NFIQ);
                        }
                    }
                } catch (Exception ex) {
                    // Any exception ends the capture with status 1312, complete true, and zero
                    // quality and NFIQ.
                    CommonMethods.writeLog("CaptureFrame: " + ex.toString());
                    status = getStatus(1312);
                    errorMessage = "Unhandled Exception";
                    complete = true;
                    CallHandler(null, 0, 0, status, errorMessage, complete, null, 0, 0);
                    return;
                } finally {

                    // The scan is stopped here only when the loop was left with the busy flag
                    // still set.
                    try {
                        if (busy == 1) {
                            mfs100api.MFS100StopXcan(gbldevice);
                        }
                    } catch (Exception ex1) {
                    }
                    busy = 0;
                }

            }
        });
        thread.start();
    }

    /**
     * Returns the code unchanged, so callback statuses are the library's own codes or this class's
     * codes.
     */
    private int getStatus(int error) {
        return error;
    }

    /**
     * Walks the USB device list and stops at the first device with product ID PID and vendor ID
     * VID or 0x2C0F, requesting permission for it and returning 0. Every non-matching device
     * resets the identity fields to "no device" values. It returns -1 when the list is empty, when
     * nothing matches, or on an exception (for example when mManager is still null). A 0 result
     * means permission was requested, not granted; the answer arrives later in mUsbReceiver.
     */
    private int FindDeviceAndRequestPermission(int PID, int VID) {
        int rs = 0;
        try {
            HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            UsbDevice device;



            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();
                long productid = device.getProductId();
                long vendorid = device.getVendorId();
                // 0x2C0F is accepted as the vendor ID whatever VID is passed.
                if ((productid == PID) && ((vendorid == VID) || (vendorid == 0x2C0F))) {
                    DeviceID = 31;
                    VendorID = (int) vendorid;
                    DeviceType = 0;
                    Make = "MANTRA";
                    Model = "MFS100";

                    mPermissionIntent = null;
                    // Same request code and action each time, so the answer always reaches the
                    // ACTION_USB_PERMISSION branch of mUsbReceiver.
                    mPermissionIntent = PendingIntent.getBroadcast(context, 0,
                            new Intent(ACTION_USB_PERMISSION), 0);

                    mManager.requestPermission(device, mPermissionIntent);

                    rs = 0;
                    return rs;
                } else {
                    DeviceID = 31;
                    VendorID = 0;
                    DeviceType = -1;
                    Make = "";
                    Model = "";
                }
            }
        } catch (Exception ex) {
            return -1;
        }
        rs = -1;

        return rs;
    }

    /**
     * Returns true if the directory already exists or mkdirs creates it, parents included; false
     * on failure or exception. The constructor ignores the result.
     */
    private static boolean createDirIfNotExists(String path) {
        boolean ret = false;
        try {
            File file = new File(path);
            if (!file.exists()) {
                if (!file.mkdirs()) {
                    ret = false;
                } else {
                    ret = true;
                }
            } else {
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns true if nothing exists at the path or File.delete removes it; a directory that still
     * holds files is not deleted and gives false.
     */
    private static boolean removeDirIfExists(String path) {
        boolean ret = false;
        try {
            File file = new File(path);
            if (file.exists()) {
                if (!file.delete()) {
                    ret = false;
                } else {
                    ret = true;
                }
            } else {
                ret = true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }


    //region"USB PERMISSION CODE"
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        // Handles three actions. On attach it requests permission for the first device with
        // product ID 0x8613 or 0x1005 and an accepted vendor. Detach is only logged. A permission
        // answer opens the granted device and stores the connection for Init_Device.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {

                CommonMethods.writeLog("MANTRA Wrapper: Device Attached");

                HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
                UsbDevice device;
                Boolean MFS100Found = false;

                while (deviceIterator.hasNext()) {
                    device = deviceIterator.next();
                    long productid = device.getProductId();
                    long vendorid = device.getVendorId();
                    if ((productid == 0x8613) && ((vendorid == 0x4b4) || (vendorid == 0x2C0F))) {

                        mPermissionIntent = null;
                        mPermissionIntent = PendingIntent.getBroadcast(context, 0,
                                new Intent(ACTION_USB_PERMISSION), 0);
                        mManager.requestPermission(device, mPermissionIntent);

                        MFS100Found = true;
                        CommonMethods.writeLog("MantraWrapper: MFS100 Found with default VID and PID...");
                        break;
                    } else if ((productid == 0x1005) && ((vendorid == 0x4b4) || (vendorid == 0x2C0F))) {

                        mPermissionIntent = null;
                        mPermissionIntent = PendingIntent.getBroadcast(context, 0,
                                new Intent(ACTION_USB_PERMISSION), 0);
                        mManager.requestPermission(device, mPermissionIntent);

                        MFS100Found = true;
                        CommonMethods.writeLog("MFS100 Found with Mantra VID and PID...");
                        break;
                    } else {
                        CommonMethods.writeLog("MFS100 Fingerprint Sensor not Found");
                    }
                }


            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                CommonMethods.writeLog("MANTRA Wrapper: Device Detached");
            }
            else if (ACTION_USB_PERMISSION.equals(action))
            {
                CommonMethods.writeLog("MANTRA Wrapper: Action usb permission");
                synchronized (this) {

                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                    // A denied permission or a missing device extra leaves the current connection
                    // unchanged.
                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                        if(device != null)
                        {
                            // The 0x8613 connection is only for the firmware load: load_firmware
                            // closes it and requests permission for 0x1005, whose grant comes back
                            // through the branch below.
                            if(device.getProductId()== 0x8613)
                            {
                                mDeviceConnection = mManager.openDevice(device);

                                mInterface = device.getInterface(0);

                                load_firmware(31);

                            }
                            else if(device.getProductId()== 0x1005)
                            {
                                // This connection stays open in the static field, and Init_Device
                                // later uses it.
                                mDeviceConnection = mManager.openDevice(device);

                                mInterface = device.getInterface(0);

                            }
                        }
                    }
                }

            }
        }
    };
    //endregion

}
