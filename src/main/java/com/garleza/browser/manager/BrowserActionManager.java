/*
 * Sends BrowserActions to Gecko in enqueue order from a single worker thread. enqueueAction adds
 * an action to a queue under lock and then either starts the worker lazily or wakes it if it is
 * waiting. The worker takes one action per pass, sends it outside the lock and sleeps when the
 * queue is empty. The browserActionManagerThread field doubles as the stop signal, and each Gecko
 * reply comes back through fireResponse, which hands it to the listener via ThreadManager.
 * stopManagement leaves queued actions in place, so the next enqueue starts a fresh worker that
 * drains them.
 */
package com.garleza.browser.manager;

import com.garleza.utilities.Debug;
import com.garleza.utilities.Queue;
import com.garleza.utilities.thread.ThreadManager;
import com.garleza.utilities.thread.ThreadedSimpleTask;

import java.util.concurrent.atomic.AtomicBoolean;

import org.mozilla.gecko.GeckoAppShell;
import org.mozilla.gecko.util.NativeJSObject;

class BrowserActionManager {

    class BrowserActionManagerThread extends Thread {

        /**
         * @see java.lang.Thread#run()
         */
        @Override
        public void run() {
            BrowserActionManager.this.doBrowserActionManagerThread();
        }
    }

    /**
     * Bundles a reply with its listener and its originating action, so that the single
     * TaskFireResponse instance can deliver it.
     */
    class ResponseInformation {

        final BrowserActionManagerListener browserActionManagerListener;
        final BrowserAction browserActionRequested;
        final NativeJSObject nativeJSObjectResponse;

        public ResponseInformation(BrowserActionManagerListener browserActionManagerListener,
                BrowserAction browserActionRequested,
                NativeJSObject nativeJSObjectResponse) {
            this.browserActionManagerListener = browserActionManagerListener;
            this.browserActionRequested = browserActionRequested;
            this.nativeJSObjectResponse = nativeJSObjectResponse;
        }

    }

    /**
     * Runs through ThreadManager after the delay given to enqueeActionDelayed, and only then puts
     * the action in the queue.
     */
    class TaskEnqueueActionDelayed extends ThreadedSimpleTask<BrowserAction> {

        /**
         * @see com.garleza.utilities.thread.ThreadedSimpleTask#doSimpleAction(java.lang.Object)
         */
        @Override
        protected void doSimpleAction(BrowserAction browserAction) {
            BrowserActionManager.this.enqueueAction(browserAction);
        }

    }

    class TaskFireResponse extends ThreadedSimpleTask<ResponseInformation> {

        /**
         * @see com.garleza.utilities.thread.ThreadedSimpleTask#doSimpleAction(java.lang.Object)
         */
        @Override
        protected void doSimpleAction(ResponseInformation responseInformation) {
            responseInformation.browserActionManagerListener.actionResponse(responseInformation.browserActionRequested,
                    responseInformation.nativeJSObjectResponse);
        }

    }

    private BrowserActionManagerThread browserActionManagerThread;
    private final BrowserActionManagerListener browserActionManagerListener;
    private final TaskFireResponse taskFireResponse;
    private final TaskEnqueueActionDelayed taskEnqueueActionDelayed;
    /**
     * Guards the queue and changes to browserActionManagerThread, and is the monitor the worker
     * waits on.
     */
    private final Object lock;
    private final Queue<BrowserAction> browserActions;
    /**
     * Set by the worker just before lock.wait; enqueueAction and stopManagement call notify only
     * while it is true.
     */
    private final AtomicBoolean waiting;

    public BrowserActionManager(BrowserActionManagerListener browserActionManagerListener) {
        if (browserActionManagerListener == null) {
            throw new NullPointerException("browserActionManagerListener musn't be null !");
        }

        this.browserActionManagerListener = browserActionManagerListener;

        this.taskFireResponse = new TaskFireResponse();
        this.taskEnqueueActionDelayed = new TaskEnqueueActionDelayed();
        this.lock = new Object();
        this.browserActions = new Queue<BrowserAction>();
        this.waiting = new AtomicBoolean(false);
    }

    void doBrowserActionManagerThread() {
        BrowserAction browserAction;

        // A browserActionManagerThread other than this worker (null after stopManagement, or a
        // newer worker) is the stop signal, checked before and after each wait.
        while (this.browserActionManagerThread == Thread.currentThread()) {
            synchronized (this.lock) {
                // Takes at most one action per pass; a stopped worker takes nothing and leaves the
                // queue untouched.
                if (this.browserActions.isEmpty() || this.browserActionManagerThread != Thread.currentThread()) {
                    browserAction = null;
                } else {
                    browserAction = this.browserActions.outQueue();
                }
            }

            if (browserAction == null && this.browserActionManagerThread != Thread.currentThread()) {
                break;
            }

            synchronized (this.lock) {
                // Re-check under the lock so an action or stop arriving in between is not missed
                if (browserAction == null && this.browserActions.isEmpty() && this.browserActionManagerThread == Thread.currentThread()) {
                    this.waiting.set(true);

                    try {
                        this.lock.wait();
                    } catch (Exception exception) {
                    }

                    // Only the current worker clears the flag; a stopped one leaves it and exits
                    // at the next check.
                    if (this.browserActionManagerThread == Thread.currentThread()) {
                        this.waiting.set(false);
                    }
                }
            }

            if (browserAction == null && this.browserActionManagerThread != Thread.currentThread()) {
                break;
            }

            if (browserAction != null) {
                // Sent outside the lock so enqueueAction is not blocked by the send; the reply
                // arrives later through BrowserActionGeckoRequest.onResponse.
                GeckoAppShell.sendRequestToGecko(new BrowserActionGeckoRequest(this, browserAction));
            }
        }
    }

    void fireResponse(BrowserAction browserActionRequested,
            NativeJSObject nativeJSObjectResponse) {
        ThreadManager.THREAD_MANAGER.doThread(this.taskFireResponse,
                new ResponseInformation(this.browserActionManagerListener, browserActionRequested, nativeJSObjectResponse));
    }

    public void enqueueAction(BrowserAction browserAction) {
        if (browserAction == null) {
            throw new NullPointerException("browserAction musn't be null !");
        }

        Debug.println(browserAction);

        synchronized (this.lock) {
            this.browserActions.inQueue(browserAction);

            // Null means no worker yet or a stopped one, so a new thread is started; e.g. an
            // enqueue after stopManagement starts a new worker while the old one exits at its next
            // check.
            if (this.browserActionManagerThread == null) {
                this.browserActionManagerThread = new BrowserActionManagerThread();
                this.browserActionManagerThread.start();
            } else if (this.waiting.get()) {
                this.lock.notify();
            }
        }
    }

    /**
     * Delivery goes through ThreadManager later, but the null check runs now so that a bad call
     * fails at the caller.
     */
    public void enqueeActionDelayed(BrowserAction browserAction,
            long delay) {
        if (browserAction == null) {
            throw new NullPointerException("browserAction musn't be null !");
        }

        ThreadManager.THREAD_MANAGER.delayedThread(this.taskEnqueueActionDelayed, browserAction, delay);
    }

    public void stopManagement() {
        synchronized (this.lock) {
            // Clearing the field is the stop signal; a worker that is busy sending finishes that
            // send and exits at its next check.
            this.browserActionManagerThread = null;

            if (this.waiting.get()) {
                this.lock.notify();
            }
        }
    }
}
