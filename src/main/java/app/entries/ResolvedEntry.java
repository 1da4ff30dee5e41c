/*
 * Text holder with null text and flag true that carries a source, a target, two filters, a total
 * and a sequence number. It keeps a caller-given initial Mapping next to a resolved Mapping that
 * q_2.b computes from source and target. It also holds parts split from the same source and
 * target.
 */
package app.entries;

import androidx.lifecycle.q_2;

import ranges.Filter;
import ranges.Mapping;
import ranges.RangeSplitter;
import ranges.Source;
import ranges.Target;

public final class ResolvedEntry extends TextHolder {
    private int total;
    private int sequence;
    private Source source;
    private Target target;
    private Mapping resolved;
    private Filter filterA;
    private Filter filterB;
    private Target[] parts;
    private Mapping initial;

    public ResolvedEntry(int sequence, int total,
                         Source source, Target target,
                         Filter filterA, Filter filterB,
                         Mapping initial) {
        // No text is stored, so getText returns null for this entry.
        super(null, true);
        this.total = total;
        this.sequence = sequence;
        this.source = source;
        this.target = target;
        // initial is stored as passed and is separate from resolved, which is computed below from
        // source and target.
        this.initial = initial;
        this.filterA = filterA;
        this.filterB = filterB;
        this.resolved = q_2.b(source, target);
        // parts is derived once here, and getParts returns that same array rather than a new one.
        RangeSplitter range = new RangeSplitter(source, target);
        this.parts = range.split();
    }

    public final Source getSource() {
        return source;
    }

    public final Target getTarget() {
        return target;
    }

    public final Mapping getResolved() {
        return resolved;
    }

    public final int getTotal() {
        return total;
    }

    public final int getSequence() {
        return sequence;
    }

    public final Filter getFilterA() {
        return filterA;
    }

    public final Filter getFilterB() {
        return filterB;
    }

    public final Target[] getParts() {
        return parts;
    }

    public final Mapping getInitial() {
        return initial;
    }
}
