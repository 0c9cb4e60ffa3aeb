package com.dalvevia.commonapi;

import static org.junit.Assert.assertNotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/** The app's side in the tests: records each callback, which arrive on worker threads. */
class Recorder implements HelperInterface {

    static final String FINGER = "../example/finger.pgm";

    /** One handlerFunction call. */
    static class Call {
        byte[] raw;
        int height, width, status, quality, nfiq;
        String message;
        boolean complete;
        byte[] iso;
    }

    final LinkedBlockingQueue<Call> calls = new LinkedBlockingQueue<>();

    @Override
    public void handlerFunction(byte[] rawImage, int height, int width, int status, String errorMessage,
                                boolean complete, byte[] isoData, int quality, int finalNFIQ) {
        Call c = new Call();
        c.raw = rawImage == null ? null : rawImage.clone();
        c.height = height;
        c.width = width;
        c.status = status;
        c.message = errorMessage;
        c.complete = complete;
        c.iso = isoData;
        c.quality = quality;
        c.nfiq = finalNFIQ;
        calls.add(c);
    }

    Call next() throws InterruptedException {
        Call c = calls.poll(30, TimeUnit.SECONDS);
        assertNotNull("no callback", c);
        return c;
    }

    /** Skips calls until one that the test waits for. */
    Call until(Predicate<Call> wanted) throws InterruptedException {
        Call c = next();
        while (!wanted.test(c)) {
            c = next();
        }
        return c;
    }

    /** The pixels of a binary PGM: width, height, then the pixels. */
    static Object[] pgm(String path) throws IOException {
        byte[] all = Files.readAllBytes(Path.of(path));
        String[] head = new String(all, 0, 20, StandardCharsets.US_ASCII).split("\\s+");
        int w = Integer.parseInt(head[1]);
        int h = Integer.parseInt(head[2]);
        return new Object[] {w, h, Arrays.copyOfRange(all, all.length - w * h, all.length)};
    }

    /** A blank sensor image: a white binary PGM. */
    static String blank() throws IOException {
        File f = File.createTempFile("blank", ".pgm");
        f.deleteOnExit();
        byte[] px = new byte[64 * 64];
        Arrays.fill(px, (byte) 255);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write("P5\n64 64\n255\n".getBytes(StandardCharsets.US_ASCII));
            out.write(px);
        }
        return f.getPath();
    }

    static String magic(byte[] iso) {
        return new String(iso, 0, 4, StandardCharsets.US_ASCII);
    }
}
