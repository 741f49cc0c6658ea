/*
 * Test-side RequestCallback that keeps the fields of the result it receives, so tests can check
 * them after pumping the main looper.
 */
package com.weather.chanel.pandevaccu.forecast.network;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Records the callback a request reaches; await runs the paused main looper until one arrives or 10 s pass. */
class RecordingCallback implements RequestCallback {
    /**
     * Set by both onSuccess and onError, so await stops on either outcome; a test resets it to
     * null before waiting on a second request.
     */
    RequestType type;
    String body;
    String extra;
    Integer errorCode;

    @Override
    public void onSuccess(RequestType type, String body, String extra) {
        this.type = type;
        this.body = body;
        this.extra = extra;
    }

    @Override
    public void onError(RequestType type, int errorCode, String message) {
        // The message is not kept; tests check only the type and code.
        this.type = type;
        this.errorCode = errorCode;
    }

    void await() throws InterruptedException {
        // The 10 s budget is real time, measured with the system clock, not the looper's clock.
        long deadline = System.currentTimeMillis() + 10_000;
        while (type == null && System.currentTimeMillis() < deadline) {
            // idle runs the tasks already posted to the main looper, and the 20 ms sleep gives
            // network threads real time to post their result.
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
