/* Stand-in for the IDDK's com.iritech.iddk.android.IddkImage: an 8-bit grey iris image. */
package com.iritech.iddk.android;

public class IddkImage {

    private final byte[] imageData;
    private final int imageWidth;
    private final int imageHeight;

    IddkImage(byte[] imageData, int imageWidth, int imageHeight) {
        this.imageData = imageData;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    public byte[] getImageData() {
        return imageData;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }
}
