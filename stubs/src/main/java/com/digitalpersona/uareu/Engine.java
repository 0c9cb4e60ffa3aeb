/* Stand-in for the U.are.U SDK's com.digitalpersona.uareu.Engine: templates made by SourceAFIS. */
package com.digitalpersona.uareu;

import stubs.Records;

public class Engine {

    public static final int URU_E_INVALID_PARAMETER = 96075786;

    /**
     * Only the pixels, width and height shape the template in this stub; resolution, finger
     * position, CBEFF id and format are ignored, while the SDK's engine builds the template in the
     * format it is asked for.
     */
    public Fmd CreateFmd(byte[] pixels, int width, int height, int resolution, int fingerPosition,
                         int cbeffId, Fmd.Format format) throws UareUException {
        if (pixels == null || pixels.length < width * height) {
            throw new UareUException(URU_E_INVALID_PARAMETER);
        }
        return new Fmd(Records.template(pixels, width, height));
    }
}
