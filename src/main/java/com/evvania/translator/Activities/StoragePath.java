package com.evvania.translator.Activities;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

/** Turns the Uri of a document picked in the file chooser into a file path. */
public class StoragePath {

    /** Throws IllegalArgumentException for a Uri that names no file path. */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        // Document ids: "primary:Download/words.csv" on the device's storage, "raw:/path" in Downloads.
        String id = DocumentsContract.getDocumentId(uri);
        if ("com.android.externalstorage.documents".equals(uri.getAuthority()) && id.startsWith("primary:"))
            return Environment.getExternalStorageDirectory() + "/" + id.substring("primary:".length());
        if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && id.startsWith("raw:"))
            return id.substring("raw:".length());
        throw new IllegalArgumentException("No file path for " + uri);
    }
}
