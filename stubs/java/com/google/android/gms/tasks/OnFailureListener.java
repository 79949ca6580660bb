// Stand-in for Google Play services' tasks (served by no registry here): the listener that ObituarioCadastro passes.
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
