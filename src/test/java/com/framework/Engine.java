/*
 * Waits for the view's GL thread to run a marker task queued behind everything already given to
 * it, then returns the messages logged under the aos4-jni tag, in order.
 */
package com.framework;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/** Reads what reached the engine stand-in, once the view's GL thread has run all it was given. */
public class Engine {
    public static List<String> calls(OGLView view) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        // Fails the test if the marker has not run within 5 seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return ShadowLog.getLogsForTag("aos4-jni").stream().map(item -> item.msg).collect(Collectors.toList());
    }
}
