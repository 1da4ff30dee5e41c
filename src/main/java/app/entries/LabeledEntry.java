/*
 * Flagged item that stores a label; both getters return that same label unchanged.
 */
package app.entries;

import model.FlaggedItem;

public class LabeledEntry extends FlaggedItem {
    private String label;

    public LabeledEntry(String label, boolean saved) {
        super(saved);
        this.label = label;
    }

    public final String getLabel() {
        return label;
    }

    public final String getDisplayLabel() {
        return label;
    }
}
