/*
 * KeySpec carrying a count, two short tables and a short vector, kept and returned as the same
 * array references.
 */
package crypto.spec2;

import java.security.spec.KeySpec;

public final class TableKeySpec implements KeySpec {
    private short[][] table;
    private short[] vector;
    private short[][] secondTable;
    private int count;

    /**
     * Takes count first and the vector last; count is not checked against the table sizes.
     */
    public TableKeySpec(int count, short[][] table, short[][] secondTable, short[] vector) {
        this.count = count;
        this.table = table;
        this.secondTable = secondTable;
        this.vector = vector;
    }

    public final short[][] getTable() {
        return this.table;
    }

    public final short[] getVector() {
        return this.vector;
    }

    public final short[][] getSecondTable() {
        return this.secondTable;
    }

    public final int getCount() {
        return this.count;
    }
}
