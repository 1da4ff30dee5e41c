/*
 * Text holder with null text and flag false that keeps an offset, a length and a Mapping of
 * bounds, and reports the bounds' size through getBoundsCount.
 */
package app.entries;

import ranges.Mapping;

public final class ResolvedOffsetEntry extends TextHolder {
    private int offset;
    private int length;
    private Mapping bounds;

    public ResolvedOffsetEntry(int offset, int length,
                               Mapping bounds) {
        super(null, false);
        this.offset = offset;
        this.length = length;
        // Builds a fresh Mapping from the argument rather than keeping the caller's object.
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
