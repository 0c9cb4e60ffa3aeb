/* Stand-in for the IDKit's com.innovatrics.iengine.ansiiso.RawImage: 8-bit pixels and their size. */
package com.innovatrics.iengine.ansiiso;

public class RawImage {

    final int width;
    final int height;
    final byte[] pixels;
    final int dpiX;
    final int dpiY;

    public RawImage(int width, int height, byte[] pixels) {
        this(width, height, pixels, 500, 500);
    }

    public RawImage(int width, int height, byte[] pixels, int dpiX, int dpiY) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
        this.dpiX = dpiX;
        this.dpiY = dpiY;
    }
}
