/* Stand-in for the U.are.U SDK's com.digitalpersona.uareu.Fid: a captured finger image. */
package com.digitalpersona.uareu;

public class Fid {

    public enum Format { ISO_19794_4_2005 }

    /** One view of the finger: its raw 8-bit pixels. */
    public static class Fiv {
        private final byte[] data;
        private final int width;
        private final int height;

        Fiv(byte[] data, int width, int height) {
            this.data = data;
            this.width = width;
            this.height = height;
        }

        public byte[] getImageData() {
            return data;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final byte[] record;
    private final Fiv[] views;
    private final int resolution;

    Fid(byte[] record, Fiv view, int resolution) {
        this.record = record;
        this.views = new Fiv[] {view};
        this.resolution = resolution;
    }

    /** The ISO/IEC 19794-4:2005 record of the image. */
    public byte[] getData() {
        return record;
    }

    public Fiv[] getViews() {
        return views;
    }

    public int getImageResolution() {
        return resolution;
    }

    public int getCbeffId() {
        return 0;
    }
}
