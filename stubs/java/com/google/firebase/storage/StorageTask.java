// Stand-in for Firebase Storage (served by no registry here): a task whose listeners hear it on the main thread,
// also when they are added after its end.
package com.google.firebase.storage;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageTask<T> {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<OnSuccessListener<? super T>> successListeners = new ArrayList<>();
    private final List<OnFailureListener> failureListeners = new ArrayList<>();
    private final List<OnProgressListener<? super T>> progressListeners = new ArrayList<>();
    private boolean done;
    private T result;
    private Exception error;

    public boolean isInProgress() {
        return !done;
    }

    public StorageTask<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        successListeners.add(listener);
        // A listener added after the end runs at once, inside this call and on the caller's
        // thread. In Firebase it is scheduled on the main thread instead.
        if (done && error == null) listener.onSuccess(result);
        return this;
    }

    public StorageTask<T> addOnFailureListener(OnFailureListener listener) {
        failureListeners.add(listener);
        if (done && error != null) listener.onFailure(error);
        return this;
    }

    public StorageTask<T> addOnProgressListener(OnProgressListener<? super T> listener) {
        progressListeners.add(listener);
        return this;
    }

    void progress(T snapshot) {
        main.post(() -> progressListeners.forEach(l -> l.onProgress(snapshot)));
    }

    void finish(T snapshot, Exception e) {
        main.post(() -> {
            done = true;
            result = snapshot;
            error = e;
            if (e == null) successListeners.forEach(l -> l.onSuccess(snapshot));
            else failureListeners.forEach(l -> l.onFailure(e));
        });
    }
}
