/*
 * Holds two Base64 WAV sounds and a player that reads a WAV header and streams the samples through
 * an AudioTrack. A caller decodes a string to bytes and passes them to playAudioFileViaAudioTrack,
 * which blocks until the samples are written. The iris capture test expects the eye-detected sound
 * first and the click second. It compares each with the bytes that follow a 44-byte header.
 */
package com.dalvevia.commonapi;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The capture's sounds, as Base64 WAV files: placeholder tones made by make_tones.py, a lower
 * one for an eye detected and a higher click for a finished capture.
 */
public class IddkAudioFiles {

    /**
     * Decoded with Base64.NO_WRAP before playing; the iris capture test expects this sound to play
     * first.
     */
    public static final String EYE_DETECTED_AUDIO = "UklGRqQCAABXQVZFZm10IBAAAAABAAEAQB8AAEAfAAABAAgAZGF0YYACAACAv+LXpGErHDt5uuDaqmcvHDdztd/csG0yHDJtsNzftXM3HC9nqtrgunk7HCthpNfiv39AHShbntTjxIZFHyVVmNDjyIxKICNPks3kzZJPIyBKjMjj0JhVJR9FhsTj1J5bKB1AgL/i16RhKxw7ebrg2qpnLxw3c7Xf3LBtMhwybbDc37VzNxwvZ6ra4Lp5OxwrYaTX4r+AQB0oW57U48SGRR8lVZjQ48iMSiAjT5LN5M2STyMgSozI49CYVSUfRYbE49SeWygdQIC/4tekYSscO3m64NqqZy8cN3O139ywbTIcMm2w3N+1czccL2eq2uC6eTscK2Gk1+K/f0AdKFue1OPEhkUfJVWY0OPIjEogI0+SzeTNkk8jIEqMyOPQmFUlH0WGxOPUnlsoHUB/v+LXpGErHDt5uuDaqmcvHDdztd/csG0yHDJtsNzftXM3HC9nqtrgunk7HCthpNfiv39AHShbntTjxIZFHyVVmNDjyIxKICNPks3kzZJPIyBKjMjj0JhVJR9FhsTj1J5bKB1AgL/i16RhKxw7ebrg2qpnLxw3c7Xf3LBtMhwybbDc37VzNxwvZ6ra4Lp5OxwrYaTX4r9/QB0oW57U48SGRR8lVZjQ48iMSiAjT5LN5M2STyMgSozI49CYVSUfRYbE49SeWygdQIC/4tekYSscO3m64NqqZy8cN3O139ywbTIcMm2w3N+1czccL2eq2uC6eTscK2Gk1+K/f0AdKFue1OPEhkUfJVWY0OPIjEogI0+SzeTNkk8jIEqMyOPQmFUlH0WGxOPUnlsoHUB/v+LXpGErHDt5uuDaqmcvHDdztd/csG0yHDJtsNzftXM3HC9nqtrg";

    /**
     * Plays second, after the eye sound, in a successful iris capture.
     */
    public static final String CLICK_AUDIO = "UklGRqQCAABXQVZFZm10IBAAAAABAAEAQB8AAEAfAAABAAgAZGF0YYACAACA4qQrO7raZxxz37AyMrDfcxxn2ro7K6Tifx1b1MRFJZjjjCBPzc1PIIzjmCVFxNRbHYDipCs7utpnHHPfsDIysN9zHGfaujsrpOKAHVvUxEUlmOOMIE/NzU8gjOOYJUXE1FsdgOKkKzu62mccc9+wMjKw33McZ9q6Oyuk4n8dW9TERSWY44wgT83NTyCM45glRcTUWx1/4qQrO7raZxxz37AyMrDfcxxn2ro7K6Tifx1b1MRFJZjjjCBPzc1PIIzjmCVFxNRbHYDipCs7utpnHHPfsDIysN9zHGfaujsrpOJ/HVvUxEUlmOOMIE/NzU8gjOOYJUXE1FsdgOKkKzu62mccc9+wMjKw33McZ9q6Oyuk4n8dW9TERSWY44wgT83NTyCM45glRcTUWx1/4qQrO7raZxxz37AyMrDfcxxn2ro7K6TigB1b1MRFJZjjjCBPzc1PIIzjmCVFxNRbHYDipCs7utpnHHPfsDIysN9zHGfaujsrpOJ/HVvUxEUlmOOMIE/NzU8gjOOYJUXE1FsdgOKkKzu62mccc9+wMjKw33McZ9q6Oyuk4n8dW9TERSWY44wgT83NTyCM45glRcTUWx2A4qQrO7raZxxz37AyMrDfcxxn2ro7K6Tifx1b1MRFJZjjjCBPzc1PIIzjmCVFxNRbHYDipCs7utpnHHPfsDIysN9zHGfaujsrpOJ/HVvUxEUlmOOMIE/NzU8gjOOYJUXE1FsdgOKkKzu62mccc9+wMjKw33McZ9q6Oyuk4n8dW9TERSWY44wgT83NTyCM45glRcTUWx1/4qQrO7raZxxz37AyMrDfcxxn2ro7K6Tifx1b1MRFJZjjjCBPzc1P";

    /**
     * Plays the PCM samples of a WAV file (8 or 16 bit, mono or stereo) and returns once they are
     * written to the track.
     */
    public static void playAudioFileViaAudioTrack(byte[] wav) {
        // Reads the fmt fields at their fixed little-endian offsets (channels at 22, sample rate
        // at 24, bits per sample at 34), so the file must have its fmt chunk directly after the
        // RIFF header.
        ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int channels = header.getShort(22);
        int sampleRate = header.getInt(24);
        int bits = header.getShort(34);
        // The chunks follow the 12-byte RIFF header; the samples are in the "data" chunk.
        int offset = 12;
        // The walk stops only at a chunk whose id reads data, and the samples begin 8 bytes past
        // that id.
        while (!new String(wav, offset, 4).equals("data")) {
            // Each chunk is a 4-byte id, a 4-byte size and the body, so the next id is 8 + size
            // bytes on; e.g. a 16-byte fmt chunk at 12 moves the offset to 12 + 8 + 16 = 36,
            // putting samples at 44.
            offset += 8 + header.getInt(offset + 4);
        }
        // The data size serves as both the track's buffer size and the write length, so the whole
        // sound fits one buffer.
        int length = header.getInt(offset + 4);
        // Any channel count other than 2 plays as mono, and any sample width other than 16 bits
        // plays as 8-bit PCM.
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO,
                bits == 16 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT,
                length, AudioTrack.MODE_STREAM);
        try {
            track.play();
            track.write(wav, offset + 8, length);
            track.stop();
        } finally {
            // Release runs in finally, so the track's resources are freed even when play, write or
            // stop throws.
            track.release();
        }
    }
}
