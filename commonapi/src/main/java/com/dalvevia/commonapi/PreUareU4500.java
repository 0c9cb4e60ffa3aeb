/*
 * Public entry point for the fingerprint reader. Callers set the biometric type, threshold and
 * timeout, open the device with InitDevice, then call BeginCapture, which checks those settings on
 * a new thread and runs FPCaptureUareU4500.CaptureImage there. Results arrive through the
 * HelperInterface callback. The settings and the serial number are static fields, so every
 * instance shares them.
 */
package com.dalvevia.commonapi;

import android.annotation.SuppressLint;
import android.content.Context;

public class PreUareU4500
{
	public static int ProductID                    = 0;
	public static int VendorID                     = 0;
	public static int DeviceID                     = 0;
	public static String FPBiometricDataType               = null;
	/**
	 * Milliseconds; stays at -1 until set, a value the capture thread rejects.
	 */
	public static int iCaptureTimeOut			   = -1;
	/**
	 * Minimum accepted NFIQ score; it must be above zero before a capture runs.
	 */
	public static int iThreshold			   	   = -1;
	private HelperInterface objHelperInterface     = null;
	private FPCaptureUareU4500 objFPCapture        = null;
	/**
	 * Written by InitializeScanner when a reader is opened; empty until then.
	 */
	public static String SerialNumber              = "";

	private Context mContext;

	public void SetApplicationContext(Context con)
	{
		this.mContext = con;
	}

	public PreUareU4500(HelperInterface objInterface) {
		objHelperInterface	= objInterface;
		objFPCapture = new FPCaptureUareU4500(objHelperInterface);
	}

	/**
	 * Stores into the shared static field, so the value applies to every instance.
	 */
	public void SetCaptureTimeout(int capturetimeout){
		iCaptureTimeOut = capturetimeout;
	}

	/**
	 * Opens the first optical reader through InitializeScanner and returns its code.
	 */
	public int InitDevice(int ScannerID){
		int iResult                          = ErrorCodeUareU4500.PB_DEVICE_INIT_FAILED;

		try{
			iResult = objFPCapture.InitializeScanner();
		}catch(Exception e){
			iResult	= ErrorCodeUareU4500.PB_EXCEPTION;
		}
		return iResult;
	}

	public int UnInitDevice(){
		int ireturnValue	= -1;

		try{
			ireturnValue = objFPCapture.UnIntiateScanner();
		}catch(Exception e){
			ireturnValue = ErrorCodeUareU4500.PB_EXCEPTION;
		}
		return ireturnValue;
	}

	/**
	 * Returns at once. Each call starts a separate capture thread, and outcomes arrive only
	 * through the callback.
	 */
	public void BeginCapture(){

		try{
			capturethread objCapture = new capturethread();
			objCapture.start();
		}catch(Exception e){
			objHelperInterface.handlerFunction(null, -1, -1, ErrorCodeUareU4500.PB_EXCEPTION, "Exception in Begin Capture", false, null, 0, 0);
		}
	}

	@SuppressLint("NewApi")
	class capturethread extends Thread {
		@Override
		public void run() {

			try{

				// The checks run in order: type set, type FMR or FIR, timeout not negative,
				// threshold positive. The first failure is reported with its own code and nothing
				// is captured. A timeout of 0 passes here, but CaptureImage then skips capture.
				if((PreUareU4500.FPBiometricDataType != null) && (PreUareU4500.FPBiometricDataType.isEmpty() == false)){
					if(PreUareU4500.FPBiometricDataType.compareTo("FMR") == 0 || PreUareU4500.FPBiometricDataType.compareTo("FIR") == 0){
						if(PreUareU4500.iCaptureTimeOut >= 0){
							if(PreUareU4500.iThreshold > 0){
								objFPCapture.CaptureImage(iThreshold, iCaptureTimeOut);
							}else{
								objHelperInterface.handlerFunction(null, -1,-1, ErrorCodeUareU4500.PB_INVALID_THRESHOLD_QUALITY, "Please Provide THreshold Quality", false, null, 0, 0);
							}
						}else{
							objHelperInterface.handlerFunction(null, -1,-1, ErrorCodeUareU4500.PB_INVALID_CAPTURE_TIMEOUT, "Please Provide Capture Qulaity", false, null, 0, 0);
						}
					}else{
						objHelperInterface.handlerFunction(null, -1,-1, ErrorCodeUareU4500.PB_BIOMETRIC_DATA_TYPE_INVALID, "Please Provide Correct Biometric Type", false, null, 0, 0);
					}
				}else{
					objHelperInterface.handlerFunction(null, -1,-1, ErrorCodeUareU4500.PB_BIOMETRIC_DATA_TYPE_EMPTY, "Please Provide Biometric Data Type", false, null, 0, 0);
				}
			}catch(Exception e){
				objHelperInterface.handlerFunction(null, -1,-1, ErrorCodeUareU4500.PB_EXCEPTION, "Exception Occured", false, null, 0, 0);
			}
		}
	}

	public int GetDeviceType() {
		return 0;
	}

	public String GetDeviceMake() {
		return "Digital Persona Inc";
	}

	public String GetDeviceModel() {
		return "U.are.U 4500";
	}

	public String GetDeviceSerialNumber() {
		return SerialNumber;
	}

	public int GetAttachedDeviceID()
	{
		return 0x0009;
	}

	public int GetAttachedDeviceVendorID()
	{
		return 0x05BA;
	}

	public void SetThresholdQuality(int Threshold){
		iThreshold = Threshold;
	}

	public void SetFingerprintBiometricDataType(String dataType){

		try{
			// A null argument throws NullPointerException here; it is caught and printed, and the
			// previous type stays in place.
			FPBiometricDataType = new String(dataType);
			System.out.println("FPBiometricDataType is " + FPBiometricDataType);
		} catch(RuntimeException ex){
			System.out.println(ex.getMessage());
		}
	}

}
