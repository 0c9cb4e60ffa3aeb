/*
 * Stand-in for the U.are.U SDK's com.digitalpersona.uareu.Reader: an optical reader whose sensor
 * holds the stubs.finger image. Opening a reader that is open, or starting a stream that runs,
 * throws UareUException 96075806; reading a stream once stubs.finger is unset (the reader is
 * unplugged) throws 96075807.
 */
package com.digitalpersona.uareu;

import java.util.HashSet;
import java.util.Set;

import stubs.Records;
import stubs.Sensor;

public class Reader {

    public static final int URU_E_ALREADY_OPEN = 96075806;
    public static final int URU_E_NOT_OPEN = 96075807;
    private static final Set<String> open = new HashSet<>();

    public enum Technology { HW_TECHNOLOGY_OPTICAL }

    public enum Priority { EXCLUSIVE }

    public enum ImageProcessing { IMG_PROC_DEFAULT }

    public static class Description {
        public Technology technology = Technology.HW_TECHNOLOGY_OPTICAL;
        public String serial_number;
    }

    public static class CaptureResult {
        public Fid image;
    }

    private final Description description = new Description();
    private boolean streaming;

    Reader(String serial) {
        description.serial_number = serial;
    }

    public Description GetDescription() {
        return description;
    }

    public void Open(Priority priority) throws UareUException {
        synchronized (open) {
            if (!open.add(description.serial_number)) {
                throw new UareUException(URU_E_ALREADY_OPEN);
            }
        }
    }

    public void Close() throws UareUException {
        synchronized (open) {
            if (!open.remove(description.serial_number)) {
                throw new UareUException(URU_E_NOT_OPEN);
            }
        }
    }

    public void StartStreaming() throws UareUException {
        checkOpen();
        if (streaming) {
            throw new UareUException(URU_E_ALREADY_OPEN);
        }
        streaming = true;
    }

    public void StopStreaming() throws UareUException {
        streaming = false;
    }

    /** The next frame of the stream, after a frame's time. */
    public CaptureResult GetStreamImage(Fid.Format format, ImageProcessing processing, int resolution)
            throws UareUException {
        checkOpen();
        if (!streaming) {
            throw new UareUException(URU_E_NOT_OPEN);
        }
        Sensor frame = Sensor.frame(Sensor.FINGER, 0, 0);
        if (!Sensor.present(Sensor.FINGER)) {
            throw new UareUException(URU_E_NOT_OPEN);
        }
        CaptureResult result = new CaptureResult();
        result.image = new Fid(Records.fingerImage(frame.pixels, frame.width, frame.height),
                new Fid.Fiv(frame.pixels, frame.width, frame.height), resolution);
        return result;
    }

    private void checkOpen() throws UareUException {
        synchronized (open) {
            if (!open.contains(description.serial_number)) {
                throw new UareUException(URU_E_NOT_OPEN);
            }
        }
    }
}
