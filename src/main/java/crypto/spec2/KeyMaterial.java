/*
 * KeySpec that holds two short matrices, two short vectors, an index array and PolyParameterSpec
 * entries. It stores and returns the arrays it is given without copying them, so a change made
 * through any reference is visible to every holder.
 */
package crypto.spec2;

import java.security.spec.KeySpec;

import crypto.spec.PolyParameterSpec;

public final class KeyMaterial implements KeySpec {
    private PolyParameterSpec[] entries;
    private int[] indices;
    private short[][] lowMatrix;
    private short[][] highMatrix;
    private short[] lowVector;
    private short[] highVector;

    /**
     * The argument order (low matrix, low vector, high matrix, high vector, indices, entries)
     * differs from the field order, so callers must match it exactly.
     */
    public KeyMaterial(short[][] lowMatrix, short[] lowVector, short[][] highMatrix, short[] highVector, int[] indices, PolyParameterSpec[] entries) {
        this.lowMatrix = lowMatrix;
        this.lowVector = lowVector;
        this.highMatrix = highMatrix;
        this.highVector = highVector;
        this.indices = indices;
        this.entries = entries;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public final short[] getLowVector() {
        return this.lowVector;
    }

    public final short[] getHighVector() {
        return this.highVector;
    }

    public final short[][] getLowMatrix() {
        return this.lowMatrix;
    }

    public final short[][] getHighMatrix() {
        return this.highMatrix;
    }

    public final PolyParameterSpec[] getEntries() {
        return this.entries;
    }

    public final int[] getIndices() {
        return this.indices;
    }
}
