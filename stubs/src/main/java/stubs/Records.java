/*
 * Shared by the stand-ins in stubs/ (not vendor code): the records they write from an 8-bit grey
 * image. ISO/IEC 19794-4:2005 finger image and 19794-6:2005 iris image records (uncompressed),
 * an 8-bit grey BMP, and ISO/IEC 19794-2:2005 minutiae templates and their matching through
 * SourceAFIS.
 */
package stubs;

import com.machinezoo.fingerprintio.TemplateFormat;
import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintMatcher;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.nio.ByteBuffer;

public final class Records {

    public static final int DPI = 500;

    private Records() {
    }

    /** ISO/IEC 19794-4:2005: 32-byte general header, 14-byte finger header, the pixels. */
    public static byte[] fingerImage(byte[] px, int w, int h) {
        int length = 32 + 14 + w * h;
        ByteBuffer b = ByteBuffer.allocate(length);
        b.put(new byte[] {'F', 'I', 'R', 0, '0', '1', '0', 0});
        b.putShort((short) 0).putInt(length);                        // record length, 6 bytes
        b.putShort((short) 0).putShort((short) 31);                  // device id, acquisition level
        b.put((byte) 1).put((byte) 1);                               // one finger, scale in ppi
        b.putShort((short) DPI).putShort((short) DPI).putShort((short) DPI).putShort((short) DPI);
        b.put((byte) 8).put((byte) 0).putShort((short) 0);           // depth, uncompressed
        b.putInt(14 + w * h).put((byte) 0).put((byte) 1).put((byte) 1); // finger block, 1 view
        b.put((byte) 0).put((byte) 0);                               // quality, live-scan plain
        b.putShort((short) w).putShort((short) h).put((byte) 0);
        return b.put(px, 0, w * h).array();
    }

    /** ISO/IEC 19794-6:2005 rectilinear: 45-byte header, one subtype with one raw mono image. */
    public static byte[] irisImage(byte[] px, int w, int h, int quality) {
        int length = 45 + 3 + 11 + w * h;
        ByteBuffer b = ByteBuffer.allocate(length);
        b.put(new byte[] {'I', 'I', 'R', 0, '0', '1', '0', 0}).putInt(length);
        b.putShort((short) 0).put((byte) 1).putShort((short) 45);   // device, subtypes, header
        b.putShort((short) 0).putShort((short) 0).putShort((short) 2); // properties, diameter, mono raw
        b.putShort((short) w).putShort((short) h).put((byte) 8).put((byte) 0);
        b.put(new byte[16]);                                          // device unique id
        b.put((byte) 0).putShort((short) 1);                          // undefined eye, one image
        b.putShort((short) 1).put((byte) quality).putShort((short) 0xFFFF).putShort((short) 0);
        b.putInt(w * h);
        return b.put(px, 0, w * h).array();
    }

    /** 8-bit grey BMP into out: 54-byte header, 256-entry palette, rows bottom-up. Its length. */
    public static int bmp(byte[] px, int w, int h, byte[] out) {
        int row = (w + 3) & ~3;
        int length = 54 + 1024 + row * h;
        ByteBuffer b = ByteBuffer.wrap(out).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 'B').put((byte) 'M').putInt(length).putInt(0).putInt(54 + 1024);
        b.putInt(40).putInt(w).putInt(h).putShort((short) 1).putShort((short) 8);
        b.putInt(0).putInt(row * h).putInt(19685).putInt(19685).putInt(256).putInt(0);
        for (int i = 0; i < 256; i++) {
            b.put((byte) i).put((byte) i).put((byte) i).put((byte) 0);
        }
        for (int y = h - 1; y >= 0; y--) {
            b.put(px, y * w, w).put(new byte[row - w]);
        }
        return length;
    }

    /** ISO/IEC 19794-2:2005 minutiae template of the pixels, made by SourceAFIS. */
    public static byte[] template(byte[] px, int w, int h) {
        FingerprintImage image = new FingerprintImage(w, h, px, new FingerprintImageOptions().dpi(DPI));
        return FingerprintCompatibility.exportTemplates(TemplateFormat.ISO_19794_2_2005,
                new FingerprintTemplate(image));
    }

    /** SourceAFIS's score for two ISO templates (40 is its usual match threshold). */
    public static double score(byte[] probe, byte[] candidate) {
        return new FingerprintMatcher(FingerprintCompatibility.importTemplate(probe))
                .match(FingerprintCompatibility.importTemplate(candidate));
    }
}
