package com.peltero.sweetcameditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.peltero.sweetcameditor.stubs.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanFileTest {

    private Application app;
    private ScanFile scanFile;
    private File folder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers the in-memory provider under the media authority, so rows carrying a _data
        // path are kept and deleting one also deletes its file.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        scanFile = new ScanFile(app);
        folder = new File(Environment.getExternalStorageDirectory(), "pictures");
        folder.mkdirs();
    }

    private File file(String name) throws IOException {
        File file = new File(folder, name);
        // Creating the parents lets names like "trip/c.jpg" put a file in a subfolder; the file
        // stays empty, which is enough for scanning and deleting.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * Adds a media store row for the path, as the gallery would list it, and returns that row's
     * URI.
     */
    private Uri index(File file) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getPath());
        return app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Counts the rows whose _data equals the path, so 0 means the file is no longer listed; the
     * try block closes the cursor.
     */
    private int indexed(File file) {
        try (Cursor c = app.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media.DATA + " = ?", new String[]{file.getPath()}, null)) {
            return c.getCount();
        }
    }

    @Test
    public void saveImageReturnsNullWhenFileCannotBeWritten() throws IOException {
        // A plain file where the "selfie camera" folder belongs, so temp.jpg cannot be created.
        new File(Environment.getExternalStorageDirectory(), "selfie camera").createNewFile();

        assertNull(scanFile.saveImage(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void refreshScansAndBroadcastsExistingFileOnly() throws IOException {
        File image = file("a.jpg");

        // The same second argument, 35, for an existing and a missing path; only the existing one
        // may be scanned or broadcast.
        scanFile.refreshGallery(image.getPath(), 35);
        scanFile.refreshGallery(new File(folder, "missing.jpg").getPath(), 35);

        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(image.getPath()));
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        // Robolectric clears saved scan paths and broadcasts between tests, so these counts belong
        // to this test alone.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(0).getAction());
        assertEquals(Uri.fromFile(image), sent.get(0).getData());
    }

    @Test
    public void refreshAtApi18BroadcastsMediaMounted() throws IOException {
        // With 18 as the second argument no scan is requested; a single media-mounted broadcast is
        // sent instead.
        scanFile.refreshGallery(file("a.jpg").getPath(), 18);

        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(Intent.ACTION_MEDIA_MOUNTED, sent.get(0).getAction());
    }

    @Test
    public void deleteFromGalleryRemovesIndexedRowOrBareFile() throws IOException {
        File indexedImage = file("a.jpg");
        index(indexedImage);
        File bare = file("b.jpg");

        // One file has a row and one has none; both must be gone afterwards, and the indexed one
        // must also have lost its row.
        scanFile.deleteFromGallery(indexedImage.getPath());
        scanFile.deleteFromGallery(bare.getPath());

        assertFalse(indexedImage.exists());
        assertEquals(0, indexed(indexedImage));
        assertFalse(bare.exists());
    }

    @Test
    public void deleteRecursiveRemovesImagesOfFolderAndSubfolder() throws IOException {
        File jpg = file("a.jpg");
        File png = file("b.png");
        File text = file("notes.txt");
        File nested = file("trip/c.jpg");
        File nestedPng = file("trip/d.png");
        index(nested);

        // Given the folder, the delete must also reach the subfolder "trip"; the .txt file and the
        // folder itself must survive, so only image files are removed.
        scanFile.deleteRecursiveFile(folder);

        assertFalse(jpg.exists());
        assertFalse(png.exists());
        assertFalse(nested.exists());
        assertFalse(nestedPng.exists());
        assertEquals(0, indexed(nested));
        assertTrue(text.exists());
        assertTrue(folder.exists());
    }
}
