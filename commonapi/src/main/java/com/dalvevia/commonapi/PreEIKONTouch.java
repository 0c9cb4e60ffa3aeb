/*
 * Public entry point that wraps one shared FPCapture. The constructor loads the native libraries,
 * and SetApplicationContext builds the FPCapture. InitDevice and UnInitDevice open and close the
 * scanner. BeginCapture starts a thread that checks the static settings, captures once and reports
 * through HelperInterface.handlerFunction. Settings, context and FPCapture are static, so all
 * instances share them, and a later SetApplicationContext replaces the capture object for all.
 */
package com.dalvevia.commonapi;

import android.annotation.SuppressLint;
import android.content.Context;

public class PreEIKONTouch {

	
	private byte[] byRawImageData = null;
	private int iImageHeight = -1;
	private int iImageWidth = -1;
	private byte[] byISOTemplate = null;
	/**
	 * Null until SetApplicationContext runs. Earlier calls to InitDevice, UnInitDevice or a
	 * capture hit a NullPointerException, which is caught and reported as PB_EXCEPTION.
	 */
	private static FPCapture objFPCapture = null;
	private HelperInterface objHelperInterface;
	public static int ProductID;
	public static int VendorID;
	public static int DeviceID;
	/**
	 * Must be exactly FMR or FIR, compared case-sensitively. Null or empty gives
	 * PB_BIOMETRIC_DATA_TYPE_EMPTY and any other value gives PB_BIOMETRIC_DATA_TYPE_INVALID.
	 * FPCapture also reads it to pick the template kind.
	 */
	public static String FPBiometricDataType;
	static Context mContext;
	/**
	 * Both start at -1, which the capture thread rejects, so set them before BeginCapture: the
	 * timeout must be 0 or more and the threshold above 0.
	 */
	public static int iCaptureTimeOut = -1;
	public static int iThreshold = -1;
	public static double Version = 1.0;

	public PreEIKONTouch(HelperInterface objInterface) {

		this.objHelperInterface = objInterface;
		loadlibrary();

	}
	public void loadlibrary()
	{
		System.loadLibrary("stlport_shared");
		System.loadLibrary("BioComponent");
		
	}
	public void SetApplicationContext(Context parentContext)
	{
		mContext = parentContext;
		objFPCapture = new FPCapture(mContext);
	}
	/**
	 * Returns the code from InitializeScanner, or PB_EXCEPTION if it throws. PB_SUCCESS may arrive
	 * before permission is granted, while the device is still unopened.
	 */
	public int InitDevice(int ScannerID) {

		int iResult = ErrorCode.PB_DEVICE_INIT_FAILED;
		try 
		{
			iResult = objFPCapture.InitializeScanner();

		} catch (Exception e) {
			iResult = ErrorCode.PB_EXCEPTION;
		}

		return iResult;
	}
	public int UnInitDevice() {
		int ireturnValue = -1;
		try {
			ireturnValue = objFPCapture.UnIntiateScanner();
		} catch (Exception e) {
			ireturnValue = ErrorCode.PB_EXCEPTION;
		}
		return ireturnValue;

	}
	/**
	 * Returns at once. The outcome reaches the caller only through handlerFunction, which is
	 * called on the new thread.
	 */
	@SuppressLint("NewApi")
	public void BeginCapture() {
		try {
			new capturethread().start();
		} catch (Exception e) {
			objHelperInterface.handlerFunction(null, -1, -1,
					ErrorCode.PB_EXCEPTION, "Exception in Begin Capture",
					false, null, 0, 0);
		}
	}
	/**
	 * Checks in order that the type is present, the type is FMR or FIR, the timeout is 0 or more
	 * and the threshold is above 0; the first failure is reported with its code. After a
	 * successful capture, the device quality picks the image type passed last: up to 20 gives 5,
	 * 21 to 40 gives 4, 41 to 60 gives 3, 61 to 80 gives 2, and 81 to 100 gives 1. A quality of 55
	 * reports type 3; one above 100 gets no callback.
	 */
	class capturethread extends Thread {
		public void run() {
			try {

				FpImageData objFpImageData = null;

				if (FPBiometricDataType != null
						&& !FPBiometricDataType.isEmpty()) { 
					if (FPBiometricDataType.compareTo("FMR") == 0
							|| FPBiometricDataType.compareTo("FIR") == 0) 
					{

						if (iCaptureTimeOut >= 0) 
						{

							if (iThreshold > 0) 
							{

								objFpImageData = objFPCapture.CaptureImage(
										iCaptureTimeOut, iThreshold);
								if (objFpImageData.getRetCode() == ErrorCode.PB_SUCCESS) {
									if (objFpImageData.getImageQuality() <= 20) 
									{
										objHelperInterface.handlerFunction(
												objFpImageData.getRawImageData(),
												objFpImageData.getHeight(),
												objFpImageData.getWidth(),
												ErrorCode.PB_SUCCESS,
												"Finger Print Capture Sucess",
												true, 
												objFpImageData.getISOTemplate(),
												objFpImageData.getImageQuality(),// image quality
												5);// Image Type

									} 
									else if ((objFpImageData.getImageQuality() <= 40)&& (objFpImageData.getImageQuality() > 20)) 
									{
										objHelperInterface.handlerFunction(
												objFpImageData.getRawImageData(),
												objFpImageData.getHeight(),
												objFpImageData.getWidth(),
												ErrorCode.PB_SUCCESS,
												"Finger Print Capture Sucess",
												true, objFpImageData.getISOTemplate(),
												objFpImageData.getImageQuality(),// image quality
												4);// Image Type

									} 
									else if ((objFpImageData.getImageQuality() <= 60)&& (objFpImageData.getImageQuality() > 40)) 
									{
										objHelperInterface.handlerFunction(
												objFpImageData.getRawImageData(),
												objFpImageData.getHeight(),
												objFpImageData.getWidth(),
												ErrorCode.PB_SUCCESS,
												"Finger Print Capture Sucess",
												true, objFpImageData.getISOTemplate(),
												objFpImageData.getImageQuality(),// image quality
												3);// Image Type

									} 
									else if ((objFpImageData.getImageQuality() <= 80)&& (objFpImageData.getImageQuality() > 60)) 
									{
										objHelperInterface.handlerFunction(
												objFpImageData.getRawImageData(),
												objFpImageData.getHeight(),
												objFpImageData.getWidth(),
												ErrorCode.PB_SUCCESS,
												"Finger Print Capture Sucess",
												true, objFpImageData.getISOTemplate(),
												objFpImageData.getImageQuality(),// image quality
												2);// Image Type

									} 
									else if ((objFpImageData.getImageQuality() <= 100)&& (objFpImageData.getImageQuality() > 80)) 
									{
										objHelperInterface.handlerFunction(
												objFpImageData.getRawImageData(),
												objFpImageData.getHeight(),
												objFpImageData.getWidth(),
												ErrorCode.PB_SUCCESS,
												"Finger Print Capture Sucess",
												true, objFpImageData.getISOTemplate(),
												objFpImageData.getImageQuality(),// image quality
												1);// Image Type

									} 
								}// End of if Capture
								else if(objFpImageData.getRetCode()==ErrorCode.PB_CAPTURE_TIME_OUT)
								{
									// Failure callbacks after a capture attempt pass -1 for
									// quality and type, while validation failures pass 0.
									objHelperInterface.handlerFunction(
											null, -1, -1,
											ErrorCode.PB_CAPTURE_TIME_OUT,
											"Finger Print Capture TimeOut Occurs",
											false, null, -1,-1);
								}
								else if(objFpImageData.getRetCode()==ErrorCode.PB_THRESHOLD_QUALITY_NOT_OBTAINED)
								{
									objHelperInterface.handlerFunction(
											null, -1, -1,
											ErrorCode.PB_THRESHOLD_QUALITY_NOT_OBTAINED,
											"Finger Print Capture Quality Not Obtained",
											false, null, -1,-1);
								}
								else
									{
										// Any other code, including PB_LICENSE_FAILED and
										// PB_DEVICE_ALREADY_INIT, is reported as PB_EXCEPTION.
										objHelperInterface.handlerFunction(
												null,-1,-1,
												ErrorCode.PB_EXCEPTION,
												"Exception Occurs",
												false,
												null,
												-1,
												-1);
									}

							} // End of If iThreshold Check
							else 
							{
								objHelperInterface.handlerFunction(null, -1, -1,
										ErrorCode.PB_INVALID_THRESHOLD_QUALITY,
										"Please Provide THreshold Quality",
										false, null, 0, 0);

							}

						}// End of If Capture Time out
						else 
						{
							objHelperInterface.handlerFunction(null, -1, -1,
									ErrorCode.PB_INVALID_CAPTURE_TIMEOUT,
									"Please Provide Capture Qulaity", false, null, 0, 0);

						}
					}// End ff If Biometric Data Type
					else 
					{
						objHelperInterface.handlerFunction(null, -1, -1,
								ErrorCode.PB_BIOMETRIC_DATA_TYPE_INVALID,
								"Please Provide Correct Biometric Type", false, null, 0, 0);
					}
				} 
				else 
				{
					objHelperInterface.handlerFunction(null, -1, -1,
							ErrorCode.PB_BIOMETRIC_DATA_TYPE_EMPTY,
							"Please Provide Biometric Data Type", false, null,
							0, 0);
				}
				
			} catch (Exception e) {
				objHelperInterface.handlerFunction(null, -1, -1,
						ErrorCode.PB_EXCEPTION,
						"Exception in Begin Capture", false, null,0, 0);
			}

		}
	}

	/**
	 * These getters return fixed values and do not query the device.
	 */
	public int GetDeviceType() {

		return 0;
	}
	public String GetDeviceMake() {

		return "Authentec";
	}
	public String GetDeviceModel() {

		return "EIKONTOUCH500";
	}
	
	/**
	 * Empty until the device is opened, by InitializeScanner with permission already granted or
	 * by the permission receiver once it is granted.
	 */
	public String GetDeviceSerialNumber() {

		return FPCapture.SerialNumber;
	}
	public int GetAttachedDeviceID() {

		return 0x2016;
	}
	public int GetAttachedDeviceVendorID() {

		return 0x147e;
	}

	public void SetThresholdQuality(int Threshold) {

		iThreshold = Threshold;

	}
	public void SetFingerprintBiometricDataType(String dataType) {
		try {
			// new String copies the argument. A null dataType throws a NullPointerException, which
			// the catch prints, and the previous type stays in place.
			FPBiometricDataType = new String(dataType);
			System.out.println("FPBiometricDataType is "+FPBiometricDataType);
		} catch (RuntimeException ex) {
			System.out.println(ex.getMessage());
		}
	}
	public void SetCaptureTimeout(int capturetimeout) {

		// A static field, so the change applies to every instance.
		iCaptureTimeOut = capturetimeout;
	}

	/**
	 * These instance fields change only through their setters; the capture thread hands images to
	 * the callback instead of storing them here.
	 */
	public byte[] getRawImageData() {

		return byRawImageData;
	}
	public void setRawImageData(byte[] byrawData) {

		this.byRawImageData = byrawData;
	}
	public int getImageHeight() {
		return iImageHeight;
	}
	public void setImageHeight(int imageHeight) {
		iImageHeight = imageHeight;
	}
	public int getImageWidth() {
		return iImageWidth;
	}
	public void setImageWidth(int imageWidth) {
		iImageWidth = imageWidth;
	}

	public byte[] getISOTemplate() {
		return byISOTemplate;
	}
	public void setISOTemplate(byte[] isoTemplate) {
		byISOTemplate = isoTemplate;
	}

}
