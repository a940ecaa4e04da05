/*
 * Checks SystemUtils.getFileType against two kinds of Uri. Content Uris come from a local provider
 * that reports a chosen display name and MIME type, and plain file Uris are passed straight in.
 * The cases cover the name winning over the type, upper-case extensions and the empty answer.
 * setUp registers the nested provider under the authority that type() builds, and each case hands
 * the resulting Uri to getFileType with the application context.
 */
package test.liruimin.utils.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The import screen picks the parser from getFileType: the display name decides, then the Uri's
 * name, then the MIME type; anything else is "" (the error sheet).
 */
@RunWith(RobolectricTestRunner.class)
public class SystemUtilsFileTypeTest {

    /** Files as a picker or WeChat hands them over: path "/<display name>/<mime type>". */
    public static class Files extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the display-name column is offered, whatever projection is asked for, so any
            // other column a caller looks up is absent.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            // Segment 0 is the display name, and getPathSegments returns it decoded, so a name
            // such as 客户.XLSX arrives as written.
            cursor.addRow(new Object[]{uri.getPathSegments().get(0)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Uri.encode in type() turns the MIME type's slash into %2F, so the whole type stays
            // in this one segment instead of splitting in two.
            return Uri.decode(uri.getPathSegments().get(1));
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

    @Before
    public void setUp() {
        // Runs before each test and registers the provider under test.files, the authority that
        // type() puts in its Uris; without it the resolver has no provider for them.
        Robolectric.setupContentProvider(Files.class, "test.files");
    }

    private static String type(String name, String mime) {
        return SystemUtils.getFileType(RuntimeEnvironment.getApplication(),
                Uri.parse("content://test.files/" + Uri.encode(name) + "/" + Uri.encode(mime)));
    }

    @Test
    public void nameDecidesThenMimeType() {
        // An upper-case extension still maps to lower-case xlsx, and the name wins over the
        // generic octet-stream type.
        assertEquals("xlsx", type("客户.XLSX", "application/octet-stream"));
        assertEquals("xls", type("客户.xls", "application/octet-stream"));
        assertEquals("txt", type("numbers.txt", "application/octet-stream"));
        // A name with no extension leaves the decision to the MIME type.
        assertEquals("xlsx", type("document", SystemUtils.XLSX_MIME));
        assertEquals("xls", type("document", SystemUtils.XLS_MIME));
        assertEquals("txt", type("document", "text/plain"));
        // A name and a type that fit none of the three formats give the empty string.
        assertEquals("", type("photo.jpg", "image/jpeg"));
    }

    @Test
    public void fileUriUsesItsName() {
        // No provider serves file Uris, so here the extension at the end of the path is expected
        // to decide; pdf gives the empty string.
        assertEquals("xls", SystemUtils.getFileType(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/Download/a.xls")));
        assertEquals("", SystemUtils.getFileType(RuntimeEnvironment.getApplication(), Uri.parse("file:///sdcard/Download/a.pdf")));
    }
}
