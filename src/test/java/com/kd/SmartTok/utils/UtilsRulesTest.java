/*
 * Robolectric tests of Utils' hex conversions and of getPathFromUri. The second test registers the
 * Documents provider, whose query returns one row with a display name but no _data column. The
 * test then checks that the lookup yields null and closes the cursor it got.
 */
package com.kd.SmartTok.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Rules of the shared utilities: hex conversions and the path of a content URI. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    /** Every byte keeps its two digits, leading zero bytes and bytes of 0x80 and above included. */
    @Test
    public void hexStringsAndBytesConvertByteForByte() {
        byte[] bytes = {0x00, 0x01, (byte) 0xF7};
        // Lower-case digits are read, and the leading zero byte survives.
        assertArrayEquals(bytes, Utils.hexStringToByteArray("0001f7"));
        // 34 hex digits give 17 bytes.
        assertEquals(17, Utils.hexStringToByteArray("f70201658472071c9b3d36f1ce02000101").length);
        // Output is upper-case, with two digits for every byte.
        assertEquals("0001F7", Utils.byteArrayToHexString(bytes));
    }

    /** A provider that gives no _data column (or no row) gives no path, and the cursor is closed. */
    @Test
    public void aContentUriWithoutADataColumnHasNoPath() {
        // Registers the provider under the authority "documents", so the content URI below
        // resolves to it.
        Documents documents = Robolectric.setupContentProvider(Documents.class, "documents");
        assertNull(Utils.getPathFromUri(RuntimeEnvironment.getApplication(), Uri.parse("content://documents/1")));
        // The provider keeps the cursor it returned, so the test can see that getPathFromUri
        // closed it.
        assertEquals(true, documents.cursor.isClosed());
    }

    /**
     * Its query returns one row whose only column is _display_name. The other provider methods
     * return nothing.
     */
    public static class Documents extends ContentProvider {
        MatrixCursor cursor;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // A new cursor is made for each query, so the field always holds the last one
            // returned.
            cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{"photo.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
