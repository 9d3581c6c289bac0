/*
 * Robolectric tests of StoragePath.getPath that build Uris the way the file chooser returns them,
 * then check the three accepted forms and three rejected ones.
 */
package com.evvania.translator.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules that turn a picked document's Uri into the file path that the screens read. */
@RunWith(RobolectricTestRunner.class)
public class StoragePathTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String path(String authority, String documentId) {
        // Builds a document Uri from an authority and a document id, as the chooser returns it.
        return StoragePath.getPath(context, DocumentsContract.buildDocumentUri(authority, documentId));
    }

    @Test public void mapsDeviceStorageDownloadsAndFileUris() {
        // A primary: id resolves against the external storage directory, so the expected path is
        // built from the same call.
        assertEquals(Environment.getExternalStorageDirectory() + "/Download/words.csv",
                path("com.android.externalstorage.documents", "primary:Download/words.csv"));
        // A raw: id already holds the absolute path, which comes back unchanged once the prefix is
        // removed.
        assertEquals("/storage/emulated/0/Download/words.csv",
                path("com.android.providers.downloads.documents", "raw:/storage/emulated/0/Download/words.csv"));
        // A file: Uri returns its path part as it is.
        assertEquals("/sdcard/words.csv", StoragePath.getPath(context, Uri.parse("file:///sdcard/words.csv")));
    }

    @Test public void refusesUrisWithoutAFilePath() {
        // An id on another volume, a bare numeric Downloads id and a Uri that is not a document
        // Uri each end in IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> path("com.android.externalstorage.documents", "1234-ABCD:words.csv"));
        assertThrows(IllegalArgumentException.class, () -> path("com.android.providers.downloads.documents", "42"));
        assertThrows(IllegalArgumentException.class, () -> StoragePath.getPath(context, Uri.parse("content://media/external/file/42")));
    }
}
