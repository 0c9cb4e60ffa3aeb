/*
 * Checks that MantraWrapper.MatchISO accepts a cropped copy of the same finger's template and
 * rejects another finger's template and bytes that are not a template.
 */
package com.dalvevia.commonapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Records;

@RunWith(RobolectricTestRunner.class)
public class MantraMatchTest {

    private static byte[] template(String pgm, int cut) throws Exception {
        Object[] image = Recorder.pgm(pgm);
        int w = (Integer) image[0];
        byte[] px = (byte[]) image[2];
        // Drops cut rows from the bottom: it keeps the first px.length − cut × w bytes and passes
        // the reduced height, e.g. cut 20 on the 320 × 360 finger gives 340 rows.
        return Records.template(java.util.Arrays.copyOf(px, px.length - cut * w), w, px.length / w - cut);
    }

    @Test
    public void matchIsoTellsSamePrintFromAnother() throws Exception {
        MantraWrapper scanner = new MantraWrapper(new Recorder());
        byte[] print = template(Recorder.FINGER, 0);
        // The 20-row-shorter copy still matches, while the other finger and three arbitrary bytes
        // give false rather than an exception.
        assertTrue(scanner.MatchISO(print, template(Recorder.FINGER, 20)));
        assertFalse(scanner.MatchISO(print, template("src/test/resources/other_finger.pgm", 0)));
        assertFalse(scanner.MatchISO(print, new byte[] {1, 2, 3}));
    }
}
