// Stand-in for Firebase Cloud Storage's UploadTask: the Task of a putBytes, whose snapshot tells
// where the bytes went and how many there were.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

public class UploadTask extends Task<UploadTask.TaskSnapshot> {
    public static class TaskSnapshot {
        private final Uri m_Uri;
        private final long m_TotalByteCount;

        TaskSnapshot(Uri uri, long totalByteCount) {
            m_Uri = uri;
            m_TotalByteCount = totalByteCount;
        }

        public Uri getUploadSessionUri() {
            return m_Uri;
        }

        public long getTotalByteCount() {
            return m_TotalByteCount;
        }
    }
}
