/*
 * Drives a USB fingerprint reader through the DigitalPersona PTAPI and turns grabbed frames into
 * ISO templates with the Innovatrics AnsiIso engine. InitializeScanner creates the PTAPI global
 * and registers mUsbReceiver. If permission is already granted it opens the USB connection at
 * once; otherwise the permission broadcast opens it. Both paths configure the session and fill
 * SerialNumber. CaptureImage needs that open connection: it licenses the engine through
 * InitiateIDKit, then grabs, scores and templates the frame. The connection and serial number are
 * static, so every instance shares them.
 */
package com.dalvevia.commonapi;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import com.digitalpersona.android.ptapi.PtConnectionAdvancedI;
import com.digitalpersona.android.ptapi.PtException;
import com.digitalpersona.android.ptapi.PtGlobal;
import com.digitalpersona.android.ptapi.struct.PtInputSab;
import com.digitalpersona.android.ptapi.struct.PtInputSecret;
import com.digitalpersona.android.ptapi.struct.PtSessionCfgV5;
import com.digitalpersona.android.ptapi.usb.PtUsbHost;
import com.innovatrics.iengine.ansiiso.AnsiIso;
import com.innovatrics.iengine.ansiiso.RawImage;

import java.io.FileInputStream;
import java.util.Arrays;

public class FPCapture
{
	PtGlobal objPtGlobal;
	/**
	 * Null until a session is opened by either open path, and reset to null by UnIntiateScanner.
	 */
	public static PtConnectionAdvancedI mConn = null;
	Context mContext;
	private static final String ACTION_USB_PERMISSION = "com.digitalpersona.java.ptapi.dpfpddusbhost.USB_PERMISSION";
	String TAG="FPCApture";
	public static final int PT_FULL_SECRET = 1;
	public static final int PT_SLOT_SAB = 2;
	public static final int INNOVATRICS_SAB_HEADER_TAG = 0x05;
	public static final int INNOVATRICS_SAB_DATA_TAG = 0x06;
	public static final int PT_ATRBOP_HMACRETURN = 0x00;
	final AnsiIso objAnsiIso=new AnsiIso();
	/**
	 * Lowercase hex of the device GUID, two digits per byte; stays empty until a session opens.
	 */
	public static String SerialNumber="";

	public FPCapture(Context ctx)
	{
		mContext=ctx;
	}

	/**
	 * Returns PB_SUCCESS once setup succeeds, even while permission is still pending and mConn is
	 * null; in that case mUsbReceiver opens the device later. PTAPI code -1003 maps to
	 * PB_DEVICE_ALREADY_INIT and -1077 to PB_DEVICE_UNPLUGGED; every other failure gives
	 * PB_DEVICE_INIT_FAILED.
	 */
	protected int InitializeScanner()
	{
		
		try
		{
			objPtGlobal = new PtGlobal(mContext);
			objPtGlobal.initialize();

			PendingIntent mPermissionIntent = PendingIntent.getBroadcast(
					mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);

			// Registered before the permission request so the granting broadcast is received.
			mContext.registerReceiver(mUsbReceiver, filter);
			
			if (PtUsbHost.PtUsbCheckAndRequestPermissions(mContext,
					mPermissionIntent)) { // Permissions are granted
				mConn = (PtConnectionAdvancedI) this.objPtGlobal
						.open("USB");
				configureOpenedDevice();
				SerialNumber=bytesToHex1(mConn.extendedInfo().guid);
				
			}
			return ErrorCode.PB_SUCCESS;

					
		}// end of the open session try block
		catch (UnsatisfiedLinkError ule)
		{
			try
			{
				// Null when the link error came from the PtGlobal constructor itself.
				if (objPtGlobal != null)
					objPtGlobal.terminate();
			}
			catch (PtException e)
			{
				e.printStackTrace();
			}
			objPtGlobal = null;

			return ErrorCode.PB_DEVICE_INIT_FAILED;
		}
		catch(PtException objptException)
		{
				if(objptException.getCode()==-1003)
					return ErrorCode.PB_DEVICE_ALREADY_INIT;
				else if(objptException.getCode() == -1077)
					return ErrorCode.PB_DEVICE_UNPLUGGED;
				return ErrorCode.PB_DEVICE_INIT_FAILED;
		}
		catch (Exception e)
		{
			try
			{
				objPtGlobal.terminate();
			}
			catch (PtException e1)
			{
				e1.printStackTrace();
			}
			objPtGlobal = null;
			Log.d("FPCapture", "Exception:" + e.getLocalizedMessage());
			return ErrorCode.PB_DEVICE_INIT_FAILED;
		}
	}
	/**
	 * Returns -1 when no PTAPI global exists, for example before InitializeScanner or after it
	 * failed and cleared objPtGlobal. If terminate throws, the connection reference and receiver
	 * stay in place and PB_DEINIT_FAILED is returned.
	 */
	protected int UnIntiateScanner()
	{
		int iReturnValue = -1;
		try
		{
			if(objPtGlobal!=null)
			{
				objPtGlobal.terminate();
				if(mConn!=null)
				mConn = null;
				// The receiver registered by InitializeScanner opens no session after this.
				mContext.unregisterReceiver(mUsbReceiver);
				iReturnValue = ErrorCode.PB_SUCCESS;
			}
		}catch(PtException Pt)
		{
			iReturnValue = ErrorCode.PB_DEINIT_FAILED;
		}
		return iReturnValue;
	}
	/**
	 * Returns a non-null FpImageData whose return code gives the outcome. Licensing runs on every
	 * call, before the grab. A timeout of 0 becomes -2 in the grab call; any other value is passed
	 * through. The AnsiIso score of the raw frame is checked against iThreshold, but the quality
	 * stored is the device's scanQuality. With threshold 50, a score of 49 gives
	 * PB_THRESHOLD_QUALITY_NOT_OBTAINED and no image data.
	 */
	@SuppressLint("SdCardPath")
	public FpImageData CaptureImage(int iTimeOut,int iThreshold)
	{
		FpImageData objImage=null;
		byte[] byISOTemplate = null;
		byte[] byISOImage = null;
		try
		{
			objImage=new FpImageData();
			if(mConn!=null)
			{
				if(InitiateIDKit()==ErrorCode.PB_SUCCESS)
				{
					byte[] byOutImage;
					if(iTimeOut==0)
					{// Capture without TimeOut
						byOutImage = mConn.grab((byte) 34,
								-2, true, null, null);
					
					}
					else
					{// Capture with TimeOut
						byOutImage = mConn.grab((byte) 34,
								iTimeOut, true, null, null);
					
					}
						RawImage objRawImage=new RawImage(mConn.info().imageWidth,mConn.info().imageHeight,byOutImage);
						int Quality=objAnsiIso.getImageQuality(objRawImage);
						if(Quality>=iThreshold)
						{
							objImage.setImageQuailty(mConn.scanQuality());
							objImage.setRawImageData(byOutImage);
							objImage.setHeight(mConn.info().imageHeight);
							objImage.setWidth(mConn.info().imageWidth);

							// The template kind comes from the static type set through
							// PreEIKONTouch; capturethread only calls here with FMR or FIR.
							if(PreEIKONTouch.FPBiometricDataType.compareTo("FMR")==0)
							{
								objRawImage=new RawImage(objImage.getWidth(),objImage.getHeight(),objImage.getRawImageData());
								byISOTemplate = objAnsiIso.isoCreateTemplate(objRawImage);
								objImage.setISOTemplate(byISOTemplate);
								objImage.setRetCode(ErrorCode.PB_SUCCESS);
							}
							else if(PreEIKONTouch.FPBiometricDataType.compareTo("FIR")==0)
							{
								objRawImage=new RawImage(objImage.getWidth(), objImage.getHeight(), objImage.getRawImageData(),500,500);
								// Native call. When it returns 0, whatever template objImage then
								// holds is kept; on any other result the template is set to null.
								int res = objImage.GetFIR();
								
								if (res==0) 
								{
									byISOImage = objImage.getISOTemplate();
								}
								objImage.setISOTemplate(byISOImage);
								objImage.setRetCode(ErrorCode.PB_SUCCESS);
							}
							
						}// End of if With respect to Quailty
						else 
						{
							objImage.setRetCode(ErrorCode.PB_THRESHOLD_QUALITY_NOT_OBTAINED);
						}

				} //End of License Initiate
				else
				{
					objImage.setRetCode(ErrorCode.PB_LICENSE_FAILED);
				}
			}// End of If connection Check
			
						
		}
		catch(PtException ptexe){
			// PTAPI code -1050 maps to PB_CAPTURE_TIME_OUT and -1039 to PB_DEVICE_ALREADY_INIT.
			if(ptexe.getCode()==-1050)
				objImage.setRetCode(ErrorCode.PB_CAPTURE_TIME_OUT);
			else if(ptexe.getCode()==-1039)
				objImage.setRetCode(ErrorCode.PB_DEVICE_ALREADY_INIT);

			System.out.println("Exception:"+ptexe.getCode());
			
		}
		
		catch(Exception e)
		{
			objImage.setRetCode(ErrorCode.PB_EXCEPTION);
		}
		
		return objImage;
	}
	/**
	 * Runs from the permission receiver, which has no caller to return an error to, so a failure
	 * is only shown as a Toast.
	 */
	private void openPtapiSession() {
		try {
			openPtapiSessionInternal();

		} catch (PtException e) {

			Toast.makeText(this.mContext,
					"Error during device opening - " + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads and writes the version-5 session config, OR-ing one bit into callbackLevel so existing
	 * bits are kept. Both calls must use the same version because the result is cast to
	 * PtSessionCfgV5.
	 */
	private void configureOpenedDevice() throws PtException {
		PtSessionCfgV5 sessionCfg = (PtSessionCfgV5) mConn
				.getSessionCfgEx((short) 5/* Version */);
		// Set callback level
		sessionCfg.callbackLevel |= 0x40000;
		mConn.setSessionCfgEx((short) 5/* Version */, sessionCfg);
	}

	/**
	 * Same open, configure and serial steps as the granted path in InitializeScanner; a
	 * PtException is logged and rethrown.
	 */
	private void openPtapiSessionInternal() throws PtException {
		try {
			
			Log.d("openPtapiSessionInternal", " Before Open USB");
			mConn = (PtConnectionAdvancedI) this.objPtGlobal
					.open("USB");
			Log.d("Create", " Open USB");
			configureOpenedDevice();
			SerialNumber=bytesToHex1(mConn.extendedInfo().guid);

		} catch (PtException e) {
			Log.d("Exceprion in OpenSession", e.getMessage());
			throw e;
		}

	}

	/**
	 * When the device returns a non-null answer to the engine's challenge, that answer licenses
	 * the engine through InitWithChallenge. Otherwise a license file at a fixed external-storage
	 * path is loaded and init runs. Any exception, such as a missing file, gives PB_EXCEPTION,
	 * which CaptureImage reports as PB_LICENSE_FAILED.
	 */
	public int InitiateIDKit()
	{
		int iResult=-1;
		try
		{
			byte[] challenge=objAnsiIso.getChallenge();
			challenge=processchallenge(challenge);
			if(challenge!=null)
			{
				objAnsiIso.InitWithChallenge(challenge, challenge.length);
			}
			else
			{//for local license  
				FileInputStream fin = new FileInputStream ("/mnt/sdcard/iengine.lic");
			 	byte[] license = new byte[fin.available ()];
			 	fin.read(license);
			 	fin.close();

				objAnsiIso.setLicenseContent(license, license.length);

			 	objAnsiIso.init();
			 	
			}
			iResult=ErrorCode.PB_SUCCESS;

		}
		catch(Exception e)
		{
			Log.d(TAG, "Exception in :" + e.getMessage());
			iResult=ErrorCode.PB_EXCEPTION;
		}
		return iResult;
	}


	/**
	 * Returns the device's answer to the challenge, or null. First it reads the header entry of
	 * the SAB slot, which must equal innSabTag byte for byte. Only then does it pass the challenge
	 * to the data entry with operation PT_ATRBOP_HMACRETURN. A PtException in either step also
	 * yields null, which sends InitiateIDKit to the license file.
	 */
	private byte[] processchallenge(byte[] challenge) {
		byte[] sabData = null, outData = null;
		byte[] innSabTag  = new byte[]{
				0x49, 0x4E ,0x4E ,0x4F, 0x56 ,0x41, 0x54 ,0x52, 0x49, 0x43 ,0x53};
		PtInputSecret inputSecret = new PtInputSecret();
		inputSecret.form = PT_FULL_SECRET;
		// secret protecting the SAB slot on the device
		inputSecret.secret = new byte[] { (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
		PtInputSab inputSab = new PtInputSab();
		inputSab.form = PT_SLOT_SAB;
		inputSab.slotNr = 0x10000;

		try {
			sabData = mConn.getSabData(inputSab, inputSecret, INNOVATRICS_SAB_HEADER_TAG);
		} catch(PtException e2) {
            e2.printStackTrace();
			return null;
		}
		if (!Arrays.equals(sabData, innSabTag)) {
			return null;
		}

		// Let's do the HMAC of the CHALLENGE
        try {
            outData = mConn.useSabData(inputSab, inputSecret, INNOVATRICS_SAB_DATA_TAG, PT_ATRBOP_HMACRETURN, challenge);
        } catch (PtException e1) {
            e1.printStackTrace();
            return null;
        }
        return outData;
	}

	/**
	 * Acts only on the permission action. A grant with a device present opens the session, while a
	 * denial ends the whole process through System.exit. The lock is the receiver object itself.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver()
	{
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action))
			{
				synchronized (this)
				{
					UsbDevice device = intent
							.getParcelableExtra(UsbManager.EXTRA_DEVICE);

					if (intent.getBooleanExtra(
							UsbManager.EXTRA_PERMISSION_GRANTED, false))
					{
						if (device != null)
							openPtapiSession();
					}
					else
					{
						System.exit(0);
					}
				}
			}
		}
	};

	 /**
	  * Negative bytes format as unsigned, so {0x0A, (byte)0xFF} gives "0aff". An empty array gives
	  * an empty string.
	  */
	 public static String bytesToHex1(byte[] in) {
	        final StringBuilder builder = new StringBuilder();
	        for(byte b : in) {
	            builder.append(String.format("%02x", b));
	        }
	        return builder.toString();
	    }


}
