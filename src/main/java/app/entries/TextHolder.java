/*
 * Flagged item carrying a text string, with its flag passed on to FlaggedItem.
 */
package app.entries;

import model.FlaggedItem;

public class TextHolder extends FlaggedItem {
    private Object text;

    public TextHolder(String rawText, boolean flag) {
        super(flag);
        this.text = rawText;
    }

    public final String getText() {
        // The field is only ever assigned the String constructor argument, so the cast holds; a
        // null text returns null.
        return (String) text;
    }
}
