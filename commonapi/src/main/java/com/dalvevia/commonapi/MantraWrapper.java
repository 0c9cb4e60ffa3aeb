/*
 * Drives a USB fingerprint sensor through the mfs100api library: it finds the device, gets USB
 * permission, loads firmware, initializes the device, captures an image, extracts a template and
 * matches templates. SetApplicationContext registers the USB broadcast receiver and asks for
 * permission on product 0x8613. When that permission is granted, the receiver opens the device and
 * runs load_firmware, which then asks for permission on product 0x1005; the receiver only opens
 * that device. InitDevice then reaches Init_Device, which stores the native handle in the static
 * gbldevice that later library calls use. BeginCapture starts a scan, and a background thread
 * reports preview and final results through HelperInterface.handlerFunction, sharing gbldevice,
 * busy and the static USB fields without locking.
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

/**
 * Capture settings and results are kept per instance, but the native handle, ISOData and the USB
 * objects are static, so every instance of this class shares them.
 */
public class MantraWrapper {
    HelperInterface callback = null;
    Activity context;
    /**
     * Reset to 0 at the start of load_firmware and set to 0x29 when firmware loads.
     * FindDeviceAndRequestPermission also sets it to 0x29 for any USB device it examines, whether
     * or not that device matches.
     */
    private int DeviceID = 0;
    private int VendorID = 0;
    private String Make = "MANTRA";
    private String Model = "MFS100";
    /**
     * Filled from the first seven bytes of the buffer MFS100Init writes. Init_Device and
     * UnInitDevice clear it, while SerialNoStatic keeps the last value through UnInitDevice.
     */
    private String SerialNo = "";
    private String SerialNoStatic = "";
    private int DeviceType = 0;
    private String BioDataType = "FMR";
    /**
     * The capture loop finishes once a polled quality is at least this value. With 60, a quality
     * of 59 only produces a preview callback, and 60 triggers the final capture.
     */
    private int ThresholdQuality = 60;
    /**
     * Read only when BeginCapture calls MFS100StartXcan, so changing it during a capture has no
     * effect until the next BeginCapture.
     */
    private int CaptureTimeOut = 10000;
    private int Quality = 0;
    private int NFIQ = 0;
    /**
     * Width and Height set the size of the raw buffer (316 × 354 = 111,864 bytes), the preview
     * bitmap, the BMP output buffer and the template scratch buffer.
     */
    private int Width = 316;
    private int Height = 354;

    /**
     * Replaced with a new Width*Height array at the start of each capture. That same array object
     * goes to the callback on every preview and is passed back to the library on the next poll.
     */
    byte[] rawdata;
    /**
     * The capture thread declares a local variable with the same name, so the extracted template
     * reaches the caller only through the callback. This field is only ever set to null.
     */
    private static byte[] ISOData = null;
    /**
     * Native handle returned by MFS100Init, where 0 means not initialized. InitDevice returns 0 at
     * once when it is nonzero, and UnInitDevice resets it to 0 after MFS100Uninit returns.
     */
    private static long gbldevice = 0;
    private int MFS100_E_SUCCESS = 0;
    /**
     * Field initializers run in declaration order, so Width and Height already hold 316 and 354
     * here. ALPHA_8 stores one byte per pixel.
     */
    Bitmap bi_view = Bitmap.createBitmap(Width, Height, Bitmap.Config.ALPHA_8);
    /**
     * Set to 1 by the capture thread while it polls. BeginCapture returns -1 while it is 1, and
     * the loop stops once any path sets it back to 0.
     */
    int busy = 0;
    String Storagepath = "/sdcard/MFS100/";

    /**
     * Deletes and then recreates the storage directory. File.delete removes only an empty
     * directory, so a directory that still holds files survives, and createDirIfNotExists then
     * reports it as existing.
     */
    public MantraWrapper(HelperInterface callback) {
        this.callback = callback;

        removeDirIfExists(Storagepath);
        createDirIfNotExists(Storagepath);
        CommonMethods.writeLog("MantraWrapper constructor done");
    }

    /**
     * Must run before anything that touches USB, because it sets the static mManager that
     * FindDeviceAndRequestPermission and the receiver read. It returns false if the context is not
     * an Activity (the cast throws) or if registration throws.
     */
    public boolean SetApplicationContext(Context context) {
        try {
            CommonMethods.writeLog("MantraWrapper.SetApplicationContext starting");
            this.context = (Activity) context;

            CommonMethods.writeLog("MantraWrapper.SetApplicationContext done");
            //********************************************
            // Broadcast receiver for USB permission
            //********************************************

            //Get reference USB manager
            mManager =
                    (UsbManager) context.getSystemService(Context.USB_SERVICE);

            // The filter also listens for attach events, so plugging the sensor in later makes the
            // receiver request permission on its own.
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_USB_PERMISSION);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            CommonMethods.writeLog("MantraWrapper.SetApplicationContext register start");
            //Register broadcast receiver
            this.context.registerReceiver(mUsbReceiver, filter);

            CommonMethods.writeLog("MantraWrapper.SetApplicationContext register end");
            // The result is ignored because the permission answer arrives later as a broadcast,
            // and the firmware load runs from there.
            FindDeviceAndRequestPermission(0x8613, 0x04b4);
            return true;
        } catch (Exception ex) {
            CommonMethods.writeLog("SetApplicationContext: " + ex.getMessage());
            return false;
        }
    }

    public int GetAttachedDeviceID() {
        return DeviceID;
    }

    public int GetAttachedDeviceVendorID() {
        return VendorID;
    }

    /**
     * Asks the library directly instead of returning the Make field, which only this class
     * updates.
     */
    public String GetDeviceMake() {
        return mfs100api.MFS100GetMake();
    }

    public String GetDeviceModel() {
        return mfs100api.MFS100GetModel();
    }

    public String GetDeviceSerialNumber() {
        return SerialNo;
    }

    public int GetDeviceType() {
        return DeviceType;
    }

    /**
     * Any string is accepted here. BeginCapture rejects anything other than "fmr" or "fir"
     * (ignoring case) with -1132.
     */
    public void SetFingerprintBiometricDataType(String bioDataType) {
        BioDataType = bioDataType;
    }

    /**
     * The capture thread reads this on every poll, so a change made during a capture applies from
     * the next iteration.
     */
    public void SetThresholdQuality(int thresholdQuality) {
        ThresholdQuality = thresholdQuality;
    }

    public void SetCaptureTimeout(int captureTimeOut) {
        CaptureTimeOut = captureTimeOut;
    }

    /**
     * Only id 0x29 is accepted; any other id returns -1101. If product 0x8613 is visible, this
     * returns 0 without initializing: the receiver loads firmware and asks for permission on
     * 0x1005, and a later InitDevice call, finding no 0x8613, reaches Init_Device.
     */
    public int InitDevice(int id) {
        if (id != 0x29)
            return -1101;

        if (gbldevice == 0) {
            try {
                if (FindDeviceAndRequestPermission(0x8613, 0x04b4) == 0) {
                    CommonMethods.writeLog("InitDevice.FindDeviceAndRequestPermission(34323, 1204)==0");
                    return 0; //checking default pid and vid
                } else if (FindDeviceAndRequestPermission(0x1005, 0x04b4) == 0) {
                    CommonMethods.writeLog("InitDevice.FindDeviceAndRequestPermission(4101, 1204)==0");
                    int res = Init_Device();
                    CommonMethods.writeLog("InitDevice.Init_Device: res=" + String.valueOf(res));
                    return res;
                } else {
                    CommonMethods.writeLog("InitDevice.Else Part.");
                    int res = Init_Device();
                    CommonMethods.writeLog("InitDevice.Else.Init_Device: res=" + String.valueOf(res));
                    return res;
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
     * Clears the per-capture state and then calls MFS100Init with an 8-byte buffer. Success is
     * judged by MFS100LastErrorCode rather than the handle, and a nonzero code is mapped through
     * CheckError. Any exception returns 0x520.
     */
    private int Init_Device() {
        busy = 0;
        SerialNo = "";
        rawdata = null;
        ISOData = null;

        try {

            if (mDeviceConnection == null) {
                CommonMethods.writeLog("Init_Device.mDeviceConnection is null");
            }

            // The descriptor is not used. When no connection has been opened, this call throws
            // NullPointerException and control goes to the catch, which returns 0x520.
            mDeviceConnection.getFileDescriptor();

            byte[] data = new byte[8];
            long devicevar = mfs100api.MFS100Init(data, 80, 16384, 0x29);
            CommonMethods.writeLog("InitDevice.mfs100api.MFS100Init(): devicevar=" + String.valueOf(devicevar));

            int ret = mfs100api.MFS100LastErrorCode();

            CommonMethods.writeLog("InitDevice.mfs100api.MFS100GetInitErrorCode(): ret=" + String.valueOf(ret));

            if (ret != 0) {
                int res = mfs100api.CheckError(ret);
                CommonMethods.writeLog("InitDevice.mfs100api.CheckError(): res=" + String.valueOf(res));
                return res;
            } else {
                gbldevice = devicevar;
                // Reads bytes 0 to 6 as ASCII, so the eighth byte of the buffer is not part of the
                // serial.
                String str = EncodingUtils.getAsciiString(data, 0, 7);
                // A zero handle counts as failure even when no error code was set, and the result
                // of CheckError(0) is returned.
                if (gbldevice == 0) {
                    ret = mfs100api.CheckError((int) gbldevice);
                    CommonMethods.writeLog("InitDevice.gbldevice==0: ret=" + String.valueOf(ret));
                    return ret;
                } else {
                    SerialNo = str;
                    SerialNoStatic = str;
                    return MFS100_E_SUCCESS;
                }
            }


        } catch (Exception ex) {
            CommonMethods.writeLog("Init_Device: " + ex.toString());
            return 0x520;
        }

    }


    /**
     * Clears fields before calling MFS100Uninit, so they are reset even if that call throws. In
     * that case gbldevice keeps its value and the method returns 0x520.
     */
    public int UnInitDevice() {
        try {
            busy = 0;
            ISOData = null;
            rawdata = null;
            NFIQ = 0;
            Quality = 0;
            Make = "";
            Model = "";
            SerialNo = "";
            DeviceType = -1;
            int ret = mfs100api.MFS100Uninit(gbldevice);
            gbldevice = 0;
            CommonMethods.writeLog("UnInitDevice: ret=" + String.valueOf(ret));
            return ret;
        } catch (Exception ex) {
            CommonMethods.writeLog("UnInitDevice: Ex:" + ex.getMessage());
            return 0x520;
        }


    }

    /**
     * Returns as soon as the scan starts; the results arrive on the capture thread. It returns
     * -1121 without a callback, -1132 for an unsupported data type, and -1 while a capture is
     * running.
     */
    public int BeginCapture() {

        if (callback == null) {
            return -1121;
        } else if (!(BioDataType.equalsIgnoreCase("fmr") || BioDataType.equalsIgnoreCase("fir"))) {
            return -1132;
        } else {
            int ret = 0;
            if (busy == 1)
                return -1;
            busy = 0;
            try {
                CommonMethods.writeLog("BeginCapture:  gbldevice=" + String.valueOf(gbldevice));
                // The capture thread starts only when this returns 0. Any other code goes straight
                // back to the caller and no thread starts.
                ret = mfs100api.MFS100StartXcan(gbldevice, 0, CaptureTimeOut);
                CommonMethods.writeLog("BeginCapture: ret=" + String.valueOf(ret));

                if (ret == 0) {
                    CaptureFrame();
                }

                return ret;
            } catch (Exception ex) {
                return 0x520;
            }
        }

    }

    /**
     * A score strictly above 12000 counts as a match: 12000 gives false and 12001 gives true. An
     * exception also gives false, so false does not tell a non-match from an error.
     */
    public boolean MatchISO(byte[] probeTemplate, byte[] galleryTemplate) {
        try {
            int retMatch = mfs100api.MFS100MatchISO(gbldevice, probeTemplate, galleryTemplate, 180);
            if (retMatch <= 12000)
                return false;
            else
                return true;
        } catch (Exception ex) {
            CommonMethods.writeLog("MantraWrapper.MatchISO: " + ex.toString());
            return false;
        }
    }

    public byte[] RawToBitmapBytes(byte[] rawData) {
        try {
            // With the default size, 54 + 111,864 + 1024 = 112,942 bytes, which is the second
            // return value accepted below. That accepted value is fixed, so it stops matching this
            // buffer length if Width or Height changes.
            byte[] bmpData = new byte[54 + Width * Height + 1024];  // BMP header + palette + pixels
            // Height is passed before Width here.
            int ret = mfs100api.MFS100ConvertRawToBmp(gbldevice, rawData, bmpData, Height, Width);
            if ((ret==0) || (ret==112942)) {
                return bmpData;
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
     * Uses the same conversion as RawToBitmapBytes but decodes the BMP bytes into a Bitmap. It
     * returns null on a library error or an exception, and BitmapFactory gives null if it cannot
     * decode the bytes.
     */
    public Bitmap RawToBitmapImage(byte[] rawData) {
        try {
            byte[] bmpData = new byte[54 + Width * Height + 1024];  // BMP header + palette + pixels
            int ret = mfs100api.MFS100ConvertRawToBmp(gbldevice, rawData, bmpData, Height, Width);

            if ((ret==0) || (ret==112942)) {
                return BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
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
     * Called by the receiver for product 0x8613, which ignores the result. The connection is
     * closed on both outcomes. On success it asks for permission on product 0x1005 and returns
     * -1307 if none is visible; a failed firmware load returns -1317.
     */
    private int load_firmware(int mfsVer) {
        try {
            busy = 0;
            DeviceID = 0x0;
            mDeviceConnection.getFileDescriptor();
            CommonMethods.writeLog("after getFileDescriptor");
            long ret = mfs100api.MFS100LoadFirmware(mfsVer);

            CommonMethods.writeLog("after MFS100LoadFirmware");
            CommonMethods.writeLog("ret = " + String.valueOf(ret));
            if (ret != 0) {
                mDeviceConnection.close();
                return -1317;
            } else {
                DeviceID = 0x29;
                mDeviceConnection.close();

                int res = FindDeviceAndRequestPermission(0x1005, 0x04b4);
                if (res != 0)
                    return -1307;
            }
            return MFS100_E_SUCCESS;
        } catch (Exception ex) {
            CommonMethods.writeLog(ex.getMessage());
            return 0x520;
        }
    }

    /**
     * Runs on the capture thread, not the main thread, so the handler must post any view updates.
     * IsSuccess is true whenever the capture has ended, on error too, so status (0 or an error
     * code) tells the two apart.
     */
    private void CallHandler(byte[] image, int height, int width, int status, String szMessage,
                             boolean IsSuccess, byte[] isoTemplate, int quality, int nfiq) {

        callback.handlerFunction(image, height, width, status, szMessage,
                IsSuccess, isoTemplate, quality, nfiq);

    }

    private int getNFIQ(int FinQuality) {
        int res = 0;
        if (FinQuality > 0 && FinQuality <= 20)
            res = 5;
        else if (FinQuality > 20 && FinQuality <= 40)
            res = 4;
        else if (FinQuality > 40 && FinQuality <= 60)
            res = 3;
        else if (FinQuality > 60 && FinQuality <= 80)
            res = 2;
        else if (FinQuality > 80 && FinQuality <= 100)
            res = 1;

        return res;
    }

    /**
     * Each pass reads the quality and then the preview data. Below the threshold it sends a
     * preview callback with IsSuccess false and loops again without any delay. At or above the
     * threshold it reads NFIQ, stops the scan, gets the final image, extracts a template and sends
     * the final callback.
     */
    private void CaptureFrame() {

        new Thread(new Runnable() {
            @Override
            public void run() {
                int status = 0;
                String szMessage = "";
                busy = 1;
                Quality = 0;
                NFIQ = 0;

                int ret = 0;
                boolean IsSuccess = false;
                // Allocated once per capture and reused by every poll and by the final image.
                rawdata = new byte[Width * Height];
                try {
                    CommonMethods.writeLog("CaptuerFrame: in try");
                    while (busy == 1) {
                        Quality = mfs100api.MFS100GetQuality(gbldevice);
                        CommonMethods.writeLog("CaptuerFrame: after MFS100GetQuality Quality: " + String.valueOf(Quality));

                        // A negative quality is an error code from the library and ends the
                        // capture.
                        if (Quality < 0) {
                            busy = 0;
                            IsSuccess = true;
                            status = getStatus(Quality);
                            ret=mfs100api.CheckError(Quality);
                            szMessage = mfs100api.ErrorString;
                            CallHandler(null, 0, 0, status, szMessage,
                                    IsSuccess, null, Quality, NFIQ);
                            break;
                        }

                        ret = mfs100api.MFS100GetPreviewBitmapData(gbldevice, rawdata, bi_view);
                        CommonMethods.writeLog("CaptuerFrame: after MFS100GetPreviewBitmapData ret:" + String.valueOf(ret));


                        if (ret != 0) {
                            busy = 0;
                            IsSuccess = true;
                            ret=mfs100api.CheckError(ret);
                            status = getStatus(ret);
                            szMessage = mfs100api.ErrorString;
                            CallHandler(null, 0, 0, status, szMessage,
                                    IsSuccess, null, Quality, NFIQ);
                            break;
                        } else if (Quality >= ThresholdQuality) {
                            NFIQ = mfs100api.MFS100GetNFIQ(gbldevice);
                            CommonMethods.writeLog("CaptuerFrame: checking Quality: " + String.valueOf(Quality));
                            // Cleared before stopping the scan so the finally block does not call
                            // MFS100StopXcan a second time.
                            busy = 0;
                            ret = mfs100api.MFS100StopXcan(gbldevice);
                            if (ret != 0) {
                                IsSuccess = true;
                                status = getStatus(mfs100api.CheckError(ret));
                                szMessage = mfs100api.ErrorString;
                                CallHandler(null, 0, 0, status, szMessage,
                                        IsSuccess, null, Quality, NFIQ);
                                break;
                            } else {

                                ret = mfs100api.MFS100GetFinalBitmapData(gbldevice, rawdata, bi_view);
                                if (ret != 0) {
                                    IsSuccess = true;
                                    status = getStatus(mfs100api.CheckError(ret));
                                    szMessage = mfs100api.ErrorString;
                                    CallHandler(null, 0, 0, status, szMessage,
                                            IsSuccess, null, Quality, NFIQ);
                                    break;
                                }
                                IsSuccess = true;

                                int ISOData_Size = 0;
                                // Scratch buffer for extraction. The extract call returns the
                                // number of bytes used, and a negative count is an error code.
                                byte[] tmp_ISOData = new byte[Width*Height + 46];

                                if (BioDataType.equalsIgnoreCase("fmr")) {
                                    ISOData_Size = mfs100api.MFS100ExtractISOTemplate(gbldevice, rawdata, tmp_ISOData);
                                } else if (BioDataType.equalsIgnoreCase("fir")) {
                                    ISOData_Size = mfs100api.MFS100ExtractISOImage(gbldevice, rawdata, tmp_ISOData,(byte)0);
                                } else {
                                    // Reached only if SetFingerprintBiometricDataType changed the
                                    // type after BeginCapture checked it.
                                    status = -1132;
                                    szMessage = "Unsupported format";
                                    CallHandler(null, 0, 0, status, szMessage,
                                            IsSuccess, null, 0, 0);
                                    break;
                                }


                                if (ISOData_Size < 0) {
                                    status = getStatus(mfs100api.CheckError(ISOData_Size));
                                    szMessage = mfs100api.ErrorString;
                                    CallHandler(null, 0, 0, status, szMessage,
                                            IsSuccess, null, Quality, NFIQ);
                                    break;
                                }

                                // Trims the scratch buffer to the reported size: a size of 500
                                // gives a 500-byte template.
                                byte[] ISOData = Arrays.copyOf(tmp_ISOData, ISOData_Size);

                                status = 0;
                                CallHandler(rawdata, Height, Width, status, szMessage,
                                        IsSuccess, ISOData, Quality, NFIQ);
                                break;
                            }
                        } else {

                            // Preview callback with status 0, no template and IsSuccess false. The
                            // loop then polls again.
                            CallHandler(rawdata, Height, Width, status, szMessage,
                                    IsSuccess, null, Quality, NFIQ);
                        }


                    }
                } catch (Exception ex) {
                    CommonMethods.writeLog("CaptureFrame: " + ex.toString());
                    // getStatus returns its argument unchanged, so the callback receives 0x520.
                    status = getStatus(0x520);
                    szMessage = "Unhandled Exception";
                    IsSuccess = true;
                    CallHandler(null, 0, 0, status, szMessage,
                            IsSuccess, null, 0, 0);
                } finally {
                    try {
                        // Still 1 only when an exception left the loop during a scan. Errors from
                        // stopping the scan are ignored.
                        if (busy == 1) {
                            mfs100api.MFS100StopXcan(gbldevice);
                        }
                    } catch (Exception ex2) {
                    }
                    busy = 0;
                }
            }
        }).start();

    }

    private int getStatus(int error) {
        return error;
    }

    //**************************************************************
    // Find USB device and request permission
    // returns 0 if a matching device was found and permission was requested, -1 otherwise
    //**************************************************************

    private int FindDeviceAndRequestPermission(int PID, int VID) {
        // Matches the exact product ID with either the given vendor ID or 0x2C0F, and requests
        // permission for the first device that matches. Each non-matching device seen before a
        // match resets VendorID, DeviceType, Make and Model. It returns 0 when permission is
        // requested, not granted, and -1 when nothing matches or anything throws, including when
        // mManager is still null.
        int rs = 0;
        try {


            HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

            //Loop over each device
            boolean MFS100Found = false;
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();

                long productid = device.getProductId();
                long vendorid = device.getVendorId();

                //Match the requested PID with the given VID or the Mantra VID
                if (productid == PID && (vendorid == VID || vendorid == 0x2C0F)) {
                    DeviceID = 0x29;
                    VendorID = (int) vendorid;
                    DeviceType = 0;
                    Make = "MANTRA";
                    Model = "MFS100";
                    mPermissionIntent = null;
                    // The permission intent is rebuilt on each request; its broadcast carries
                    // ACTION_USB_PERMISSION back to mUsbReceiver.
                    mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                    mManager.requestPermission(device, mPermissionIntent);
                    MFS100Found = true;
                    rs = 0;
                    break;
                } else {

                    DeviceID = 0x29;
                    VendorID = 0;
                    DeviceType = -1;
                    Make = "";
                    Model = "";

                }
            }
            if (MFS100Found == false) {
                rs = -1;
            }
        } catch (Exception ex) {
            rs = -1;
        }

        return rs;
    }

    /**
     * Returns true if the path already exists or mkdirs creates it together with any missing
     * parents; otherwise it returns false.
     */
    private static boolean createDirIfNotExists(String path) {
        boolean ret = false;

        try {
            File file = new File(path);
            if (!file.exists()) {
                if (file.mkdirs()) {
                    return true;
                } else
                    return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }

    /**
     * Returns true when the path is absent or deleted. File.delete removes only a plain file or an
     * empty directory.
     */
    private static boolean removeDirIfExists(String path) {
        boolean ret = false;

        try {
            File file = new File(path);
            if (file.exists()) {
                if (file.delete()) {
                    return true;
                } else
                    return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }


    //**************************************
    // USB Broadcast receiver
    // handles device attach/detach and USB permission results
    //**************************************

    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {

        // Runs on the main thread. On attach it requests permission for the first device with
        // product 0x8613 or 0x1005 and vendor 0x04b4 or 0x2c0f. Detach is only logged. A
        // permission result acts only when permission was granted and the intent carries a device.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();


            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                CommonMethods.writeLog("MANTRA Wrapper: Device Attached");
                HashMap<String, UsbDevice> deviceList = mManager.getDeviceList();
                Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

                //Loop over each device
                Boolean MFS100Found = false;
                while (deviceIterator.hasNext()) {
                    UsbDevice device = deviceIterator.next();

                    long productid = device.getProductId();
                    long vendorid = device.getVendorId();


                    //Match the default and the Mantra PID with the default or Mantra VID
                    if (productid == 0x8613 && (vendorid == 0x04b4 || vendorid == 0x2c0f)) {
                        mPermissionIntent = null;
                        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
                        mManager.requestPermission(device, mPermissionIntent);
                        MFS100Found = true;
                        CommonMethods.writeLog("MantraWrapper: MFS100 Found with default VID and PID...");
                        break;
                    } else if (productid == 0x1005 && (vendorid == 0x04b4 || vendorid == 0x2c0f)) {
                        mPermissionIntent = null;
                        mPermissionIntent = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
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

            } else if (ACTION_USB_PERMISSION.equals(action)) {
                CommonMethods.writeLog("MANTRA Wrapper: Action usb permission");
                synchronized (this) {
                    //Get the selected device object from the intent
                    UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                    //Check if user has granted permission to access this device

                    if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {

                        if (device != null) {
                            if (device.getProductId() == 0x8613) {
                                // Replaces the shared static connection. load_firmware, called
                                // next, closes it again, so Init_Device relies on the connection
                                // opened later for product 0x1005.
                                mDeviceConnection = mManager.openDevice(device);
                                mInterface = device.getInterface(0);
                                // The firmware load runs on the broadcast thread, so onReceive
                                // waits for MFS100LoadFirmware to return.
                                load_firmware(0x29);


                            } else if (device.getProductId() == 0x1005) {
                                // Keeps this connection open for Init_Device, which checks its
                                // descriptor before calling MFS100Init.
                                mDeviceConnection = mManager.openDevice(device);
                                mInterface = device.getInterface(0);
                            }
                        }
                    }

                }
            }
        }

    };

    //Action used for the USB permission broadcast
    public static final String ACTION_USB_PERMISSION =
            "com.dalvevia.commonapi.USB_PERMISSION";

    //Declare some class wide variables
    public static UsbManager mManager;
    public static UsbDevice mDevice;
    /**
     * Written by the receiver and read by Init_Device and load_firmware. Because the field is
     * static, every instance shares it.
     */
    public static UsbDeviceConnection mDeviceConnection;
    public static UsbInterface mInterface;
    public static PendingIntent mPermissionIntent = null;


}
