// Stand-in for Firebase Storage (served by no registry here): the listener that ObituarioCadastro passes.
package com.google.firebase.storage;

public interface OnProgressListener<T> {
    void onProgress(T snapshot);
}
