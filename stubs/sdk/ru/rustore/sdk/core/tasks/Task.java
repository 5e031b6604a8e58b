// Stand-in for RuStore core's Task: the result of a request, handed to the listeners on the main
// thread once it is complete.
package ru.rustore.sdk.core.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean done;
    private T result;
    private Throwable error;

    public Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        whenDone(() -> {
            if (error == null) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        whenDone(() -> {
            if (error != null) {
                listener.onFailure(error);
            }
        });
        return this;
    }

    public Task<T> addOnCompletionListener(OnCompletionListener listener) {
        whenDone(() -> listener.onComplete(error));
        return this;
    }

    /** Completes the task; for the stand-ins that make it. */
    public void setResult(T result) {
        complete(result, null);
    }

    /** Fails the task; for the stand-ins that make it. */
    public void setException(Throwable error) {
        complete(null, error);
    }

    private synchronized void complete(T result, Throwable error) {
        if (done) {
            throw new IllegalStateException("task already complete");
        }
        done = true;
        this.result = result;
        this.error = error;
        for (Runnable listener : waiting) {
            post(listener);
        }
        waiting.clear();
    }

    private synchronized void whenDone(Runnable listener) {
        if (done) {
            post(listener);
        } else {
            waiting.add(listener);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
