/*
 * Drives a U.are.U optical fingerprint reader through the vendor SDK. InitializeScanner finds and
 * opens the reader, CaptureImage streams frames until one reaches the quality threshold or time
 * runs out, and UnIntiateScanner closes the reader. Each frame's quality comes from the native
 * NFIQ routine in FpImageDataUareU4500. Progress, results and errors go to the HelperInterface
 * callback rather than back through return values. The open reader in m_Reader is the state these
 * calls share, so initialization must come first; the biometric type is read from
 * PreUareU4500.FPBiometricDataType, and the serial number is written back there.
 */
package com.dalvevia.commonapi;

import android.annotation.SuppressLint;
import android.hardware.Camera;

import com.digitalpersona.uareu.Fid;
import com.digitalpersona.uareu.Fmd;
import com.digitalpersona.uareu.Reader;
import com.digitalpersona.uareu.ReaderCollection;
import com.digitalpersona.uareu.UareUException;
import com.digitalpersona.uareu.UareUGlobal;

import java.util.Calendar;

public class FPCaptureUareU4500 {

    /**
     * Receives the progress, success and error notifications sent from CaptureImage.
     */
    private HelperInterface objHelperInterface	     = null;

    private ReaderCollection readers                                   = null;
    /**
     * Set by InitializeScanner and used by the capture and close methods; while it is null, both
     * do nothing and return -1.
     */
    private Reader m_Reader                                            = null;
    private Reader.CaptureResult objCaptureResult                      = null;

    private byte[]                         byRawImage	                = null;
    private int                            iImageHeight                = -1;
    private int                            iImageWidth                 = -1;
    private int                            iImageQuality               = -1;
    /**
     * Template from the latest accepted capture, holding FMR or FIR bytes depending on the
     * configured type.
     */
    private byte[]                         byISOTemplate               = null;

    /**
     * Created anew for each frame, so NFIQ state never carries over between frames.
     */
    private FpImageDataUareU4500 objFpImageData							= null;

    public FPCaptureUareU4500(HelperInterface objHelperInterface){
        this.objHelperInterface	= objHelperInterface;
    }

    /**
     * Scans the attached readers and opens the first optical one, stores its serial number in
     * PreUareU4500.SerialNumber and returns 0. An empty list gives PB_NO_DEVICE; a non-empty list
     * with no optical reader falls through and returns -1.
     */
    public int InitializeScanner() {
        int ireturn = -1;
        try {
            readers = getReaders();
            if(readers.size()>0){
                for(int i=0;i<readers.size();i++){
                    if( readers.get(i).GetDescription().technology == Reader.Technology.HW_TECHNOLOGY_OPTICAL){
                        m_Reader = readers.get(i);
                        // Exclusive priority keeps other clients from opening the reader while
                        // this instance holds it.
                        m_Reader.Open(Reader.Priority.EXCLUSIVE);
                        PreUareU4500.SerialNumber = m_Reader.GetDescription().serial_number;
                        ireturn = ErrorCodeUareU4500.PB_SUCCESS;
                        return ireturn;
                    }
                }
            }else{
                ireturn = ErrorCodeUareU4500.PB_NO_DEVICE;
            }
        } catch (UareUException uareu) {
            // SDK error code reported when the reader is already open
            if(uareu.getCode() == 96075806){
                ireturn = ErrorCodeUareU4500.PB_DEVICE_ALREADY_INIT;
            }else {
                ireturn	= ErrorCodeUareU4500.PB_EXCEPTION;
            }
        }catch (Exception e) {
            ireturn	= ErrorCodeUareU4500.PB_EXCEPTION;
        }
        return ireturn;
    }

    /**
     * Closes the reader and releases any camera held by disableCamera; if no reader was opened, it
     * returns -1 without touching anything.
     */
    public int UnIntiateScanner() {
        int iresult = -1;
        try{
            if(m_Reader != null){
                m_Reader.Close();
                enableCamera();
                iresult = ErrorCodeUareU4500.PB_SUCCESS;
            }
        } catch (Exception e) {
            iresult	 = ErrorCodeUareU4500.PB_EXCEPTION;
        }
        return iresult;
    }

    /**
     * Streams frames until one reaches iThreshold or iCaptureTimeOut milliseconds pass, and each
     * GetStreamImage call waits up to 500 ms. The return value is only the last GetNFIQ result, or
     * -1 if no frame was scored; the outcome itself is delivered through callbacks. A timeout of
     * zero or less, or no open reader, skips capture and returns -1.
     */
    public int CaptureImage(int iThreshold,int iCaptureTimeOut){
        int iResult                 = -1;
        long EndTime                = -1;

        Calendar now                = null;
        long StartTime              = -1;

        try{
            if(m_Reader != null){
                if(iCaptureTimeOut >  0){
                    now = Calendar.getInstance();
                    StartTime = now.getTimeInMillis();
                    // Example: a 10000 ms timeout started at time t gives a deadline of t + 10000,
                    // which is checked against the clock before every frame.
                    EndTime = StartTime + iCaptureTimeOut;

                    // Streaming must be started before GetStreamImage; it is stopped after the
                    // loop or in the catch block.
                    m_Reader.StartStreaming();
                    do {
                        now = Calendar.getInstance();
                        StartTime = now.getTimeInMillis();
                        if(EndTime > StartTime){
                            objCaptureResult = m_Reader.GetStreamImage(Fid.Format.ISO_19794_4_2005, Reader.ImageProcessing.IMG_PROC_DEFAULT, 500);
                            if(objCaptureResult.image != null){
                                objFpImageData         = new FpImageDataUareU4500();

                                // Only the first view of the ISO image is scored and reported.
                                objFpImageData.SetRawImageData(objCaptureResult.image.getViews()[0].getImageData());
                                objFpImageData.SetRawImageHeight(objCaptureResult.image.getViews()[0].getHeight());
                                objFpImageData.SetRawImageWidth(objCaptureResult.image.getViews()[0].getWidth());

                                // A return of 0 is treated as success, and only then is the score
                                // read back with GetNFIQValue.
                                iResult = objFpImageData.GetNFIQ();
                                if(iResult == 0){
                                    int iNFIQ = objFpImageData.GetNFIQValue();
                                    // Each scored frame is sent as a preview with the not-final
                                    // flag, before the threshold decision.
                                    objHelperInterface.handlerFunction(objCaptureResult.image.getViews()[0].getImageData(),objCaptureResult.image.getViews()[0].getHeight(),objCaptureResult.image.getViews()[0].getWidth(),ErrorCodeUareU4500.PB_SUCCESS,"Capture is processing",false,null,-1,-1);
                                    // A frame is accepted when its NFIQ score is at least
                                    // iThreshold. With a threshold of 40, a score of 55 is
                                    // accepted and a score of 35 moves the loop on to the next
                                    // frame.
                                    if((iNFIQ >= iThreshold) || ((EndTime <= StartTime) && (iNFIQ < iThreshold)) ){
                                        if(iNFIQ < iThreshold){
                                            objHelperInterface.handlerFunction(null,-1,-1,ErrorCodeUareU4500.PB_THRESHOLD_QUALITY_NOT_OBTAINED,"Finger Print Capture Quality Not Obtained",false,null,-1,-1);
                                        }else{

                                            // FMR builds an ISO 19794-2 minutiae template from the
                                            // raw view; FIR keeps the whole ISO 19794-4 image
                                            // record.
                                            if( PreUareU4500.FPBiometricDataType.compareTo("FMR") == 0){
                                                Fmd objFmd = UareUGlobal.GetEngine().CreateFmd(objCaptureResult.image.getViews()[0].getImageData(), objCaptureResult.image.getViews()[0].getWidth(), objCaptureResult.image.getViews()[0].getHeight(),objCaptureResult.image.getImageResolution(), 0, objCaptureResult.image.getCbeffId(), Fmd.Format.ISO_19794_2_2005);
                                                SetISOTemplate(objFmd.getData());
                                            }else if( PreUareU4500.FPBiometricDataType.compareTo("FIR") == 0){
                                                SetISOTemplate(objCaptureResult.image.getData());
                                            }

                                            // The score is mapped to a level from 1 to 5, sent as
                                            // the last argument, with higher scores giving lower
                                            // levels. For example, 0–20 gives 5, 21–40 gives 4,
                                            // and 55 gives 3. A score above 100 sends no success
                                            // callback, but the loop still ends.
                                            if(iNFIQ <= 20){
                                                objHelperInterface.handlerFunction(objCaptureResult.image.getViews()[0].getImageData(),objCaptureResult.image.getViews()[0].getHeight(),objCaptureResult.image.getViews()[0].getWidth(),ErrorCodeUareU4500.PB_SUCCESS,"Capture Fingerprint Success",true,GetISOTemplate(),iNFIQ,5);
                                            }else if((iNFIQ <= 40) && (iNFIQ > 20)){
                                                objHelperInterface.handlerFunction(objCaptureResult.image.getViews()[0].getImageData(),objCaptureResult.image.getViews()[0].getHeight(),objCaptureResult.image.getViews()[0].getWidth(),ErrorCodeUareU4500.PB_SUCCESS,"Capture Fingerprint Success",true,GetISOTemplate(),iNFIQ,4);
                                            }else if((iNFIQ <= 60) && (iNFIQ > 40)){
                                                objHelperInterface.handlerFunction(objCaptureResult.image.getViews()[0].getImageData(),objCaptureResult.image.getViews()[0].getHeight(),objCaptureResult.image.getViews()[0].getWidth(),ErrorCodeUareU4500.PB_SUCCESS,"Capture Fingerprint Success",true,GetISOTemplate(),iNFIQ,3);
                                            }else if((iNFIQ <= 80) && (iNFIQ > 60)){
                                                objHelperInterface.handlerFunction(objCaptureResult.image.getViews()[0].getImageData(),objCaptureResult.image.getViews()[0].getHeight(),objCaptureResult.image.getViews()[0].getWidth(),ErrorCodeUareU4500.PB_SUCCESS,"Capture Fingerprint Success",true,GetISOTemplate(),iNFIQ,2);
                                            }else if((iNFIQ <= 100) && (iNFIQ > 80)){
                                                objHelperInterface.handlerFunction(objCaptureResult.image.getViews()[0].getImageData(),objCaptureResult.image.getViews()[0].getHeight(),objCaptureResult.image.getViews()[0].getWidth(),ErrorCodeUareU4500.PB_SUCCESS,"Capture Fingerprint Success",true,GetISOTemplate(),iNFIQ,1);
                                            }
                                            // Leaves the loop only after an accepted frame; frames
                                            // of lower quality keep the stream running.
                                            break;
                                        }
                                    }
                                }else{
                                    // A scoring failure is reported with code -1, and streaming
                                    // continues with the next frame.
                                    objHelperInterface.handlerFunction(null,-1,-1,-1,"Get NFIQ Value Failed",false,null,-1,-1);
                                }
                            }else{
                                // A frame that arrives without an image ends the capture.
                                objHelperInterface.handlerFunction(null,-1,-1,-1,"Device Initialization Failed",false,null,-1,-1);
                                break;
                            }
                        }else{
                            // Reached when the clock passes the deadline before any frame is
                            // accepted.
                            objHelperInterface.handlerFunction(null,-1,-1,ErrorCodeUareU4500.PB_CAPTURE_TIME_OUT,"Capture Fingerprint Timeout",false,null,-1,-1);
                            break;
                        }
                    } while (true);
                    m_Reader.StopStreaming();
                }
            }
        }catch(Exception e){
            // A reader failing mid-stream, e.g. unplugged, is reported and its stream stopped so
            // that a later capture can start one.
            try{
                m_Reader.StopStreaming();
            }catch(Exception e1){
            }
            objHelperInterface.handlerFunction(null,-1,-1,ErrorCodeUareU4500.PB_EXCEPTION,"Exception Occured",false,null,-1,-1);
        }
        return iResult;
    }

    /**
     * Replaces the cached collection and refreshes it, so newly attached readers are listed.
     */
    public ReaderCollection getReaders() throws UareUException {
        readers = UareUGlobal.GetReaderCollection();
        readers.GetReaders();
        return readers;
    }

    /**
     * Camera held open by disableCamera and released by enableCamera.
     */
    private Camera m_Camera = null;

    /**
     * Releases the held camera, if any, and clears the field so a later disableCamera can open one
     * again; errors on release are ignored.
     */
    public void enableCamera() {
        try{
            if(m_Camera != null) {
                m_Camera.release();
                m_Camera = null;
            }
        }catch (Exception e){

        }
    }

    /**
     * Opens a camera and keeps it in m_Camera: the last front-facing camera found, or else the
     * default one. Does nothing if a camera is already held; failures are ignored and can leave
     * the field null.
     */
    @SuppressLint("NewApi")
    private void disableCamera() {
		try{
	        if(m_Camera == null) {
		        for(int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {
			        Camera.CameraInfo camInfo = new Camera.CameraInfo();
			        Camera.getCameraInfo(camNo, camInfo);
			        if(camInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				        m_Camera = Camera.open(camNo);
		        }
		        if(m_Camera == null)
			        m_Camera = Camera.open();
	        }
		}catch (Exception e){

		}
    }

    public void SetRawImageData(byte[] byRawImageData){
        byRawImage = byRawImageData;
    }

    public byte[] GetRawImageData(){
        return byRawImage;
    }

    public void SetRawImageHeight(int iHeight){
        iImageHeight = iHeight;
    }

    public int GetRawImageHeight(){
        return iImageHeight;
    }

    public void SetRawImageWidth(int iWidth){
        iImageWidth = iWidth;
    }

    public int GetRawImageWidth(){
        return iImageWidth;
    }

    public void SetImageQuality(int iQuality){
        iImageQuality = iQuality;
    }

    public int GetImageQuality(){
        return iImageQuality;
    }

    /**
     * Filled in by CaptureImage before the success callback, which passes the template on through
     * GetISOTemplate.
     */
    public void SetISOTemplate(byte[] byTemplate){
        byISOTemplate = byTemplate;
    }

    public byte[] GetISOTemplate(){
        return byISOTemplate;
    }

}
