package docfile;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

/**
 * Name and size of a document behind a content Uri, read from the provider's openable columns.
 */
public final class ContentUriInfo {
    private final String name;
    private final long size;

    private ContentUriInfo(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public static ContentUriInfo fromUri(Context context, Uri uri) {
        String name = null;
        long size = 0L;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) {
                    name = cursor.getString(nameIndex);
                }
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) {
                    size = cursor.getLong(sizeIndex);
                }
            }
        }
        return new ContentUriInfo(name, size);
    }

    public String getName() {
        return name;
    }

    public long getLength() {
        return size;
    }
}
