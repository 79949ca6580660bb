// Stand-in for Google Play services' tasks (served by no registry here): the listener that ObituarioCadastro passes.
package com.google.android.gms.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
