/*
 * Shared by the stand-ins in stubs/ (not vendor code): the sensor they read. The system property
 * stubs.finger (or stubs.iris) names a binary PGM (P5, 8-bit) that lies on the sensor; it is read
 * again for every frame, at a sensor's pace of about ten frames a second. Also the 0-100 quality
 * score: the share of 16x16 blocks with clear ridges (strong local contrast).
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public final class Sensor {

    public static final String FINGER = "stubs.finger";
    public static final String IRIS = "stubs.iris";
    public static final int FRAME_MS = 100;
    /** Standard deviation of grey levels above which a block counts as clear. */
    static final double CLEAR_BLOCK = 20.0;

    public final int width;
    public final int height;
    public final byte[] pixels;

    Sensor(int width, int height, byte[] pixels) {
        this.width = width;
        this.height = height;
        this.pixels = pixels;
    }

    /** True when the property names an image, that is when something lies on that sensor. */
    public static boolean present(String property) {
        return System.getProperty(property) != null;
    }

    /** Waits one frame's time and reads the sensor: its image, or a blank one of the given size. */
    public static Sensor frame(String property, int blankWidth, int blankHeight) {
        try {
            Thread.sleep(FRAME_MS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        String path = System.getProperty(property);
        if (path == null) {
            byte[] white = new byte[blankWidth * blankHeight];
            Arrays.fill(white, (byte) 255);
            return new Sensor(blankWidth, blankHeight, white);
        }
        try (InputStream in = new FileInputStream(path)) {
            return readPgm(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + path + ": " + e.getMessage(), e);
        }
    }

    static Sensor readPgm(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        String[] head = new String[4];
        for (int i = 0; i < 4; i++) {
            head[i] = token(data);
        }
        if (!"P5".equals(head[0]) || !"255".equals(head[3])) {
            throw new IOException("not an 8-bit binary PGM");
        }
        int w = Integer.parseInt(head[1]);
        int h = Integer.parseInt(head[2]);
        byte[] px = new byte[w * h];
        data.readFully(px);
        return new Sensor(w, h, px);
    }

    private static String token(DataInputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int c = in.read();
        while (c == '#' || Character.isWhitespace(c)) {
            if (c == '#') {
                while (c != '\n' && c != -1) {
                    c = in.read();
                }
            }
            c = in.read();
        }
        while (c != -1 && !Character.isWhitespace(c)) {
            out.write(c);
            c = in.read();
        }
        return out.toString("US-ASCII");
    }

    /** The image cropped or padded (white) about its centre to the given size. */
    public Sensor fit(int w, int h) {
        byte[] px = new byte[w * h];
        Arrays.fill(px, (byte) 255);
        int dx = (width - w) / 2;
        int dy = (height - h) / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int sx = x + dx;
                int sy = y + dy;
                if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
                    px[y * w + x] = pixels[sy * width + sx];
                }
            }
        }
        return new Sensor(w, h, px);
    }

    public int quality() {
        return quality(pixels, width, height);
    }

    /** 0-100: the share of whole 16x16 blocks whose grey levels vary strongly. */
    public static int quality(byte[] px, int w, int h) {
        int blocks = 0;
        int clear = 0;
        for (int by = 0; by + 16 <= h; by += 16) {
            for (int bx = 0; bx + 16 <= w; bx += 16) {
                double sum = 0;
                double sq = 0;
                for (int y = by; y < by + 16; y++) {
                    for (int x = bx; x < bx + 16; x++) {
                        int v = px[y * w + x] & 0xFF;
                        sum += v;
                        sq += v * v;
                    }
                }
                double mean = sum / 256;
                blocks++;
                if (Math.sqrt(sq / 256 - mean * mean) > CLEAR_BLOCK) {
                    clear++;
                }
            }
        }
        return blocks == 0 ? 0 : 100 * clear / blocks;
    }

    /** Quality 0-100 as the level 1-5 the wrappers use: 20 or less gives 5, above 80 gives 1. */
    public static int level(int quality) {
        return quality <= 20 ? 5 : quality <= 40 ? 4 : quality <= 60 ? 3 : quality <= 80 ? 2 : 1;
    }
}
