/*
 * Font name with its ascent and descent metrics, used to test whether another name refers to the
 * same font.
 */
package app.util;

public final class FontNameEntry {
    private final String name;
    public final float descent;
    public final float ascent;

    public FontNameEntry(final String name, final float ascent, final float descent) {
        this.name = name;
        this.descent = descent;
        this.ascent = ascent;
    }

    public boolean matchesName(final String otherName) {
        if (name.equalsIgnoreCase(otherName)) {
            return true;
        }

        // A name stored with one trailing carriage return still matches, so "Serif\r" matches
        // "serif"; any other trailing character does not.
        if (name.endsWith("\r")) {
            final String nameWithoutCR = name.substring(0, name.length() - 1);
            return nameWithoutCR.equalsIgnoreCase(otherName);
        }

        return false;
    }
}
