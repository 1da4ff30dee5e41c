/*
 * Holds one streaming property: file name and path, byte offset and length, and a set of strings.
 * The constructor stores the given set as passed. getProperties returns a new ArraySet copy, so
 * changes to the returned set do not reach the stored one.
 */
package ota;

import android.util.ArraySet;

import java.util.Set;

public final class UpdatePropertyInfo {

    private String filePath;

    private String fileName;

    private long offset;

    private long len;

    private Set<String> properties;

    public UpdatePropertyInfo(String fileName, String filePath, long offset, long len, ArraySet properties) {
        this.fileName = fileName;
        this.filePath = filePath;
        this.offset = offset;
        this.len = len;
        this.properties = properties;
    }

    public final String getFileName() {
        return fileName;
    }

    public final long getOffset() {
        return offset;
    }

    public final ArraySet getProperties() {
        return new ArraySet(this.properties);
    }

    public final long getLength() {
        return len;
    }

    public final String getFilePath() {
        return filePath;
    }

    @Override
    public final String toString() {
        return offset + " >> " + len + " >> " + properties;
    }
}
