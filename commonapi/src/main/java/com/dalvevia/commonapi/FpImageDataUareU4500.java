/*
 * Holds one fingerprint frame's raw pixels and size for the native NFIQ routine from the PreNFIQ
 * library, along with the quality score stored after scoring. CaptureImage fills the image fields,
 * calls GetNFIQ, and reads GetNFIQValue only when that call returns 0.
 */
package com.dalvevia.commonapi;

public class FpImageDataUareU4500 {

	static{
		try {
			System.loadLibrary("PreNFIQ");
		} catch (Exception e) {
			System.out.println("Unable to load BioComponent");
		}
	}
	
	private byte[]          byRawImage	= null;
	private int             iImageHeight    = -1;
	private int             iImageWidth     = -1;
	private int             iNFIQValue      = -1;

	public native int GetNFIQ();
	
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

	public void SetNFIQValue(int iNFIQ){
		iNFIQValue = iNFIQ;
	}

	public int GetNFIQValue(){
		return iNFIQValue;
	}

}
