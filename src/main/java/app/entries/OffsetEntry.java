/*
 * Labeled entry with the saved flag false, holding an offset, a length and its own Mapping of
 * bounds, whose size getBoundsCount reports.
 */
package app.entries;

import ranges.Mapping;

public final class OffsetEntry extends LabeledEntry {
    private int offset;
    private int length;
    private Mapping bounds;

    public OffsetEntry(int offset, int length,
                       Mapping bounds, String label) {
        super(label, false);
        this.offset = offset;
        this.length = length;
        // A new Mapping is built from the argument, so the entry's bounds object is not the
        // caller's instance.
        this.bounds = new Mapping(bounds);
    }

    public final Mapping getBounds() {
        return bounds;
    }

    public final int getBoundsCount() {
        return bounds.size();
    }

    public final int getOffset() {
        return offset;
    }

    public final int getLength() {
        return length;
    }
}
