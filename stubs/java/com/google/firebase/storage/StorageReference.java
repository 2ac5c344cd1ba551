// Stand-in for Firebase Cloud Storage's StorageReference: a path in the bucket, read and written
// as a file in FirebaseStorage's folder. A download fails for a missing object or one over the
// size limit; a delete fails for a missing object.
package com.google.firebase.storage;

import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

public final class StorageReference {
    private static final String TAG = "FirebaseStorage";
    private final String m_Path;

    StorageReference(String path) {
        m_Path = path;
    }

    /** Joins the relative path, ignoring empty segments (leading, trailing or double slashes). */
    public StorageReference child(String pathString) {
        StringBuilder path = new StringBuilder(m_Path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (path.length() > 0) path.append('/');
            path.append(segment);
        }
        return new StorageReference(path.toString());
    }

    /** The last segment of the path, "" for the root. */
    public String getName() {
        return m_Path.substring(m_Path.lastIndexOf('/') + 1);
    }

    public UploadTask putBytes(byte[] bytes) {
        UploadTask task = new UploadTask();
        File file = file();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            task.setException(e);
            return task;
        }
        Log.i(TAG, "stored " + m_Path + " (" + bytes.length + " bytes)");
        task.setResult(new UploadTask.TaskSnapshot(Uri.fromFile(file), bytes.length));
        return task;
    }

    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        File file = file();
        if (!file.isFile()) return Task.forException(new FileNotFoundException("Object does not exist: " + m_Path));
        if (file.length() > maxDownloadSizeBytes) {
            return Task.forException(new IOException("Object " + m_Path + " is " + file.length()
                    + " bytes, over the limit of " + maxDownloadSizeBytes));
        }
        try {
            return Task.forResult(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            return Task.forException(e);
        }
    }

    public Task<Void> delete() {
        File file = file();
        if (!file.isFile()) return Task.forException(new FileNotFoundException("Object does not exist: " + m_Path));
        if (!file.delete()) return Task.forException(new IOException("Could not delete " + m_Path));
        Log.i(TAG, "deleted " + m_Path);
        return Task.forResult(null);
    }

    private File file() {
        return new File(FirebaseStorage.folder(), m_Path);
    }
}
