// Stand-in for Firebase Storage (served by no registry here): copies the Uri's bytes, read through the application's
// ContentResolver, to the reference's file, off the main thread.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {
    private static final int CHUNK = 4096;

    UploadTask(File target, Uri uri) {
        new Thread(() -> {
            try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                in.transferTo(bytes);
                byte[] data = bytes.toByteArray();
                target.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(target)) {
                    for (int sent = 0; sent < data.length; ) {
                        int n = Math.min(CHUNK, data.length - sent);
                        out.write(data, sent, n);
                        sent += n;
                        progress(new TaskSnapshot(sent, data.length, null));
                    }
                }
                // The download Uri here is a file Uri of the local copy. In Firebase Storage it is
                // an HTTPS address of the stored object.
                finish(new TaskSnapshot(data.length, data.length, Uri.fromFile(target)), null);
            } catch (Exception e) {
                finish(null, e);
            }
        }).start();
    }

    public static class TaskSnapshot {
        private final long bytesTransferred;
        private final long totalByteCount;
        private final Uri downloadUrl;

        TaskSnapshot(long bytesTransferred, long totalByteCount, Uri downloadUrl) {
            this.bytesTransferred = bytesTransferred;
            this.totalByteCount = totalByteCount;
            this.downloadUrl = downloadUrl;
        }

        public Uri getDownloadUrl() {
            return downloadUrl;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
