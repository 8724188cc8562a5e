package com.garleza.launcher.gridlauncher.model;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

/** The worker loop of the grid's cells and of the apps list. */
public class WaitingThreadTest {

    @Test
    public void terminateJustBeforeTheWaitEndsTheThread() throws Exception {
        WaitingThread thread = new WaitingThread() {
            @Override
            protected void exec() {
            }

            @Override
            protected void goWait() {
                // The adapter ends the thread after run() has chosen to wait but before it waits.
                Thread terminating = new Thread(this::terminate);
                terminating.start();
                try {
                    terminating.join(500);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                super.goWait();
            }
        };
        thread.start();
        thread.join(3000);
        assertFalse(thread.isAlive());
    }
}
