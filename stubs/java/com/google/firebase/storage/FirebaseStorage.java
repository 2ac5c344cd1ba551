// Stand-in for Firebase Cloud Storage: keeps each object as a file under its path in
// <app files dir>/firebase-storage/. The app Context comes from ActivityThread.currentApplication(),
// as callers pass none.
package com.google.firebase.storage;

import android.app.ActivityThread;

import java.io.File;

public final class FirebaseStorage {
    private static final FirebaseStorage s_Inst = new FirebaseStorage();

    public static FirebaseStorage getInstance() {
        return s_Inst;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** The bucket's folder, looked up on each use so it follows the running application. */
    static File folder() {
        return new File(ActivityThread.currentApplication().getFilesDir(), "firebase-storage");
    }
}
