/*
 * Queries a content provider once for the SIZE column of a Uri and keeps the result as the
 * document length.
 */
package docfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Size of a document behind a content Uri, read from the provider's openable columns.
 */
public final class ContentUriInfo {
    private final long size;

    private ContentUriInfo(long size) {
        this.size = size;
    }

    public static ContentUriInfo fromUri(Context context, Uri uri) {
        // Stays 0 when there is no cursor, no row, no SIZE column or a null size, so 0 also means
        // the size is unknown.
        long size = 0L;
        // Try-with-resources closes the cursor and accepts a null one.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        }
        return new ContentUriInfo(size);
    }

    public long getLength() {
        return size;
    }
}
