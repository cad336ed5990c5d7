package com.belvivio.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Iterator;

/**
 * Base for background API calls. execute runs on a worker thread; then the background listener is
 * called on that thread, and every listener of type T is notified on the main thread.
 */
abstract class ServiceTask<T> implements Runnable {

    volatile boolean done;
    protected PMError error;

    private Handler mainHandler;

    private Context appContext;
    PMService service;
    Thread worker;

    public ServiceTask(Context context) {

        /*
         * keep only the application context, never the caller's Activity context
         */
        appContext = context.getApplicationContext();

        // Bound to the main looper so listener callbacks run on the UI thread, whichever thread
        // built the task.
        mainHandler = new Handler(Looper.getMainLooper());

    }

    /**
     * Each call starts a new worker thread running run(). The service is kept so the task can
     * report completion to it.
     */
    final void start(PMService service) {
        this.service = service;
        worker = new Thread(this);
        worker.start();
    }

    @Override
    public final void run() {

        done = false;

        // When init is required and the service is not started, execute is skipped and NOT_INIT is
        // recorded. Only PMError is caught here.
        if (requiresInit()) {
            if (!isServiceInitialized()) {
                markNotInit();
            } else {
                try {
                    execute();
                } catch (PMError e) {
                    error = e;
                }
            }
        } else {
            try {
                execute();
            } catch (PMError e) {
                error = e;
            }
        }

        // The background listener runs before the main-thread listeners. A PMError thrown here
        // replaces any earlier error, and the runnables created below see it.
        try {
            runManagerCall();
        } catch (PMError e) {
            error = e;
        }

        /*
         * iterate over all registered listeners - since Java does not offer a real typedef mechanism to restrict the
         * contents of a collection, we have to go through the collection of Objects and do a run-time check if a
         * listener of the correct type was registered by the client
         */
        for (Iterator<Object> iterator = PMManager.listenerIterator(); iterator.hasNext();) {
            try {
                // The cast is unchecked and cannot fail here. A mismatch throws inside the
                // subclass's createRunnable, which this catch depends on.
                Runnable runnable = createRunnable((T) iterator.next());
                if (runnable != null) {
                    mainHandler.post(runnable);
                }
            } catch (ClassCastException e) {
                /* ignore this listener, as it is of an unsupported type */
            }

        }

        // Set only after all posts are queued, so isDone() being true does not mean the callbacks
        // have run yet.
        setDone(true);

        service.finishTask(this);

    }

    protected abstract boolean requiresInit();

    protected abstract void execute() throws PMError;

    protected abstract Runnable createRunnable(T listener);

    private static boolean isServiceInitialized() {
        return PMService.started;
    }

    private void markNotInit() {
        error = new PMError(PMError.Type.NOT_INIT);
    }

    private boolean checkInitialized() {
        if (isServiceInitialized()) {
            return true;
        } else {
            error = new PMError(PMError.Type.NOT_INIT);
            return false;
        }
    }

    private void postResults() {
        /*
         * iterate over all registered listeners - since Java does not offer a real typedef mechanism to restrict the
         * contents of a collection, we have to go through the collection of Objects and do a run-time check if a
         * listener of the correct type was registered by the client
         */
        for (Iterator<Object> iterator = PMManager.listenerIterator(); iterator.hasNext();) {
            try {
                Runnable runnable = createRunnable((T) iterator.next());
                if (runnable != null) {
                    mainHandler.post(runnable);
                }
            } catch (ClassCastException e) {
                /* ignore this listener, as it is of an unsupported type */
            }

        }

    }

    /**
     * Runs the background listener synchronously on the worker thread while holding the holder's
     * lock. A wrong listener type becomes INTERNAL. A runtime exception finishes the task and
     * propagates, so main-thread listeners are not notified.
     */
    private void runManagerCall() throws PMError {
        BackgroundListenerHolder holder = PMManager.getBackgroundHolder();
        if (holder != null && holder.getBackgroundListener() != null) {
            try {
                holder.getLock().lock();
                Runnable r = createRunnable((T) holder.getBackgroundListener());
                r.run();

            } catch (ClassCastException e) {
                /* the background listener is of an unsupported type */
                throw new PMError(PMError.Type.INTERNAL, "Internal error #3");
            } catch (RuntimeException e) {
                setDone(true);
                service.finishTask(this);
                throw e;
            } finally {
                holder.getLock().unlock();
            }

        }

    }

    private void setDone(boolean done) {
        this.done = done;
    }

    public final boolean isDone() {
        return done;
    }

    private Thread getWorker() {
        return worker;
    }

    public Context getContext() {
        return appContext;
    }

    public PMError getError() {
        return error;
    }

    /**
     * Null and "" both fail with WRONG_PARAMS and the message "Invalid " plus paramName.
     */
    public void checkNotEmpty(String param, String paramName) throws PMError {
        if (TextUtils.isEmpty(param)) {
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid " + paramName);
        }
    }

    public void checkNotNull(Object param, String paramName) throws PMError {
        if (param == null) {
            throw new PMError(PMError.Type.WRONG_PARAMS, "Invalid " + paramName);
        }
    }
}
