/*
 * Starts ExampleActivity, whose onCreate opens the reader and begins a capture. The test then
 * polls every 100 ms for up to 30 s until the screen shows the UnInitDevice line. Each round idles
 * Robolectric's main looper so that the runOnUiThread posts run, and nothing is asserted, so a
 * timeout still passes and only prints what appeared.
 */
package com.dalvevia.commonapi.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Starts the example Activity under Robolectric and prints its screen once the capture is done. */
@RunWith(RobolectricTestRunner.class)
@Config(manifest = "AndroidManifest.xml")
public class ExampleLauncher {

    @Test
    public void run() throws InterruptedException {
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // setContentView made the TextView the content view's only child.
        TextView screen = (TextView) content.getChildAt(0);
        long end = System.currentTimeMillis() + 30000;
        while (!screen.getText().toString().contains("UnInitDevice") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println(screen.getText());
    }
}
