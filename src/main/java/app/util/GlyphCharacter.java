/*
 * Outline of one character in a given font family and style, holding its shape list and size.
 */
package app.util;

import shape.ShapeData;

import java.util.ArrayList;
import java.util.List;

public final class GlyphCharacter {

    private final List<ShapeData> shapes;
    private final double size;
    private final char character;
    private final String fontFamily;
    private final String fontStyle;

    public GlyphCharacter(ArrayList<ShapeData> shapes, char character, double size, String fontFamily, String fontStyle) {
        this.shapes = shapes;
        this.character = character;
        this.size = size;
        this.fontFamily = fontFamily;
        this.fontStyle = fontStyle;
    }

    @Override
    public int hashCode() {
        return computeHashCode(character, fontFamily, fontStyle);
    }

    /**
     * Static so a lookup key can be hashed without building a glyph. It combines character, family
     * and style with multiplier 31, leaving out size and shapes, and a null family or style throws
     * NullPointerException.
     */
    public static int computeHashCode(final char character, final String fontFamily, final String fontStyle) {
        int result = character;
        result = 31 * result + fontFamily.hashCode();
        result = 31 * result + fontStyle.hashCode();
        return result;
    }

    public double getSize() {
        return size;
    }

    public List<ShapeData> getShapes() {
        return shapes;
    }
}
