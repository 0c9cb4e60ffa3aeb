/*
 * Mutable result holder that FPCapture.CaptureImage fills and the PreEIKONTouch capture thread
 * reads to build its callback.
 */
package com.dalvevia.commonapi;

import java.util.List;

public class FpImageData
{
private	byte[] rawImageData;
private	byte[] ISOTemplate;
private	int iWidth;
private	int iHeight;
/**
 * Defaults to 0, the same value as ErrorCode.PB_SUCCESS, until setRetCode runs.
 */
private	int iRetCode;
private	String strTemplate;
private	byte[] byICSTemplate;
/**
 * Holds the device scan quality, not the AnsiIso score that CaptureImage checks against the
 * threshold; PreEIKONTouch maps it to an image type.
 */
private	int iImageQuality;
	private List<String> listbyISOImage;

	/**
	 * Native, so a library providing it must be loaded before the first call, or the JVM throws
	 * UnsatisfiedLinkError.
	 */
	public native int GetFIR();
	

	public void setRawImageData(byte[] rawImageData)
	{
		this.rawImageData = rawImageData;
	}
	public byte[] getRawImageData()
	{
		return this.rawImageData;
	}
	
	
	public void setWidth(int iWidth)
	{
		this.iWidth=iWidth;
	}
	public int getWidth()
	{
		return this.iWidth;
	}
	
	public void setHeight(int iHeight)
	{
		this.iHeight=iHeight;
	}
	
	public int getHeight()
	{
		return this.iHeight;
	}
	
	public void setRetCode(int iRetCode)
	{
		this.iRetCode=iRetCode;
	}
	
	public int getRetCode()
	{
		return this.iRetCode;
	}
	
	public void setISOTemplate(byte[] byISOTemplate)
	{
		this.ISOTemplate=byISOTemplate;
	}
	public byte[] getISOTemplate()
	{
		return this.ISOTemplate;
	}
	
	public void setBase64Template(String strISO)
	{
		this.strTemplate=strISO;
	}
	public String getBase64Template()
	{
		return this.strTemplate;
	}
	public void setICSTemplate(byte[] ICSTemplate)
	{
		this.byICSTemplate=ICSTemplate;
	}
	
	public byte[] getICSTemplate()
	{
		return this.byICSTemplate;
	}
	public void setImageQuailty(int imgquality)
	{
		this.iImageQuality=imgquality;
	}
	public int getImageQuality()
	{
		return this.iImageQuality;
	}
	public void setListISOImage(List<String> isoImage)
	{
		this.listbyISOImage = isoImage;
	}
	public List<String> getListISOImage()
	{
		return this.listbyISOImage;
	}

}
