/*
 * Defines the single callback for previews, errors and final results; complete is false for
 * interim frames and true only for a capture's last call.
 */
package com.dalvevia.commonapi;

/**
 * The callback every wrapper reports through. The app implements it and hands it to the wrapper's
 * constructor; the library only calls it, often from a worker thread.
 */
public interface HelperInterface {

    void handlerFunction(byte[] rawImage, int height, int width, int status, String errorMessage,
                         boolean complete, byte[] isoData, int quality, int finalNFIQ);
}
