/*
 * Stand-in for the IDKit engine, com.innovatrics.iengine.ansiiso.AnsiIso, as a licence check: it
 * refuses every licence, by challenge or by file, and its engine calls refuse while it is
 * unlicensed. No key, file, setting or date passes it.
 */
package com.innovatrics.iengine.ansiiso;

import java.security.SecureRandom;

public class AnsiIso {

    public byte[] getChallenge() {
        byte[] challenge = new byte[16];
        new SecureRandom().nextBytes(challenge);
        return challenge;
    }

    public void InitWithChallenge(byte[] response, int length) {
        throw new IllegalStateException("IDKit licence refused");
    }

    public void setLicenseContent(byte[] license, int length) {
        throw new IllegalStateException("IDKit licence refused");
    }

    public void init() {
        throw new IllegalStateException("IDKit is not licensed");
    }

    public int getImageQuality(RawImage image) {
        throw new IllegalStateException("IDKit is not licensed");
    }

    public byte[] isoCreateTemplate(RawImage image) {
        throw new IllegalStateException("IDKit is not licensed");
    }
}
