/*
 * Entry with the saved flag set and no setters. It holds a source, a target, a filter, a count and
 * a sequence number, plus two values derived from source and target at construction: a Mapping
 * from q_2.b and an array of parts from RangeSplitter.split.
 */
package app.entries;

import androidx.lifecycle.q_2;

import ranges.Filter;
import ranges.Mapping;
import ranges.RangeSplitter;
import ranges.Source;
import ranges.Target;

public final class CompositeEntry extends LabeledEntry {
    private int count;
    private int sequence;
    private Target[] parts;
    private Mapping mapping;
    private Source source;
    private Target target;
    private Filter filter;

    public CompositeEntry(int sequence, int count,
                          Source source, Target target,
                          Filter filter, String label) {
        super(label, true);
        // Computed once here and never recomputed, since nothing can change source or target
        // afterwards.
        Mapping mapping = q_2.b(source, target);
        this.sequence = sequence;
        this.count = count;
        this.source = source;
        this.target = target;
        this.mapping = mapping;
        this.filter = filter;
        // parts comes from splitting the same source and target. getParts returns this array
        // itself, so changes made by a caller show up in the entry.
        RangeSplitter range = new RangeSplitter(source, target);
        this.parts = range.split();
    }

    public final Source getSource() {
        return source;
    }

    public final Target getTarget() {
        return target;
    }

    public final Mapping getMapping() {
        return mapping;
    }

    public final int getCount() {
        return count;
    }

    public final int getSequence() {
        return sequence;
    }

    public final Filter getFilter() {
        return filter;
    }

    public final Target[] getParts() {
        return parts;
    }
}
