/*
 * Settings are applied before InitDevice, and BeginCapture runs only when InitDevice returns 0.
 * Callbacks arrive later through handlerFunction, which hands each one to the UI thread. The first
 * callback marked complete closes the reader, which is the last line the screen shows.
 */
package com.dalvevia.commonapi.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvevia.commonapi.HelperInterface;
import com.dalvevia.commonapi.PreUareU4500;

/**
 * An app's use of the library: it hands itself in as the callback, captures one FMR template from
 * the U.are.U 4500 and shows every callback on screen.
 */
public class ExampleActivity extends Activity implements HelperInterface {

    private PreUareU4500 reader;
    private TextView screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screen = new TextView(this);
        setContentView(screen);

        reader = new PreUareU4500(this);
        reader.SetApplicationContext(this);
        reader.SetFingerprintBiometricDataType("FMR");
        reader.SetThresholdQuality(50);
        reader.SetCaptureTimeout(10000);
        int status = reader.InitDevice(0);
        // The serial number is asked for even when opening failed, so the screen shows what the
        // reader gives in that case.
        show("InitDevice: " + status + ", reader " + reader.GetDeviceSerialNumber());
        if (status == 0) {
            reader.BeginCapture();
        }
    }

    @Override
    public void handlerFunction(byte[] rawImage, int height, int width, int status, String errorMessage,
                                boolean complete, byte[] isoData, int quality, int finalNFIQ) {
        // Posting to the main thread keeps the TextView change on the UI thread, whatever thread
        // delivers the callback.
        runOnUiThread(() -> {
            show(status + " " + errorMessage + ", quality " + quality + ", level " + finalNFIQ
                    + ", template " + (isoData == null ? 0 : isoData.length) + " bytes");
            if (complete) {
                // Only a complete callback closes the reader; the preview callbacks leave it open.
                show("UnInitDevice: " + reader.UnInitDevice());
            }
        });
    }

    private void show(String line) {
        screen.append(line + "\n");
    }
}
