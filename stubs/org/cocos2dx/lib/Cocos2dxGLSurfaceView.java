// Stand-in for the Cocos2d-x engine's GL view (not served; nothing is drawn here): it keeps the one
// "GLThread" that runs the events queued for the game, in order.
package org.cocos2dx.lib;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class Cocos2dxGLSurfaceView {
    private final BlockingQueue<Runnable> events = new LinkedBlockingQueue<>();
    private final Thread glThread = new Thread(this::runEvents, "GLThread");

    Cocos2dxGLSurfaceView() {
        glThread.setDaemon(true);
        glThread.start();
    }

    /** Runs the runnable on the GL thread, after those queued before it. */
    public void queueEvent(Runnable runnable) {
        // A null runnable throws NullPointerException here; Android's GLSurfaceView throws
        // IllegalArgumentException.
        events.add(runnable);
    }

    /** Stops the GL thread; events still queued are dropped. */
    void stop() {
        glThread.interrupt();
    }

    private void runEvents() {
        try {
            while (true) {
                events.take().run();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
