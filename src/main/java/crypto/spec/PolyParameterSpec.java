/*
 * Holds two byte-sized values, two three-level tables, one two-level short table and a short
 * vector, compared and hashed by content. The constructor reads the bytes as unsigned and derives
 * span from them. The getters hand back the same arrays the constructor received, so changes made
 * through them show up here. equals and hashCode both go through the outer level of the first two
 * tables slot by slot.
 */
package crypto.spec;


import org.bouncycastle.util.Arrays;

public final class PolyParameterSpec {

    private int table1;
    private int table2;
    private int span;
    private short[][][] table1Data;
    private short[][][] table2Data;
    private short[][] table3Data;
    private short[] vector;

    public PolyParameterSpec(
            byte table1,
            byte table2,
            short[][][] table1Data,
            short[][][] table2Data,
            short[][] table3Data,
            short[] vector
    ) {
        // Masking reads the byte as unsigned, so (byte)-56 is stored as 200.
        this.table1 = table1 & 0xff;
        this.table2 = table2 & 0xff;
        // span may be negative: table1 200 and table2 10 give -190.
        this.span = this.table2 - this.table1;
        this.table1Data = table1Data;
        this.table2Data = table2Data;
        this.table3Data = table3Data;
        this.vector = vector;
    }

    public final short[][][] getTable1() {
        return table1Data;
    }

    public final short[][][] getTable2() {
        return table2Data;
    }

    public final short[] getVector() {
        return vector;
    }

    public final short[][] getTable3() {
        return table3Data;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PolyParameterSpec)) {
            return false;
        }

        PolyParameterSpec spec = (PolyParameterSpec) obj;

        if (table1 != spec.table1 || table2 != spec.table2 || span != spec.span) {
            return false;
        }

        boolean eq = true;

        if (table1Data.length != spec.table1Data.length) {
            return false;
        }
        // &= keeps checking every outer slot after a mismatch; the result is only read once the
        // loop ends.
        for (int i = table1Data.length - 1; i >= 0; i--) {
            eq &= java.util.Arrays.deepEquals(table1Data[i], spec.table1Data[i]);
        }
        if (!eq) {
            return false;
        }

        if (table2Data.length != spec.table2Data.length) {
            return false;
        }
        for (int i = table2Data.length - 1; i >= 0; i--) {
            eq &= java.util.Arrays.deepEquals(table2Data[i], spec.table2Data[i]);
        }
        if (!eq) {
            return false;
        }

        return java.util.Arrays.deepEquals(table3Data, spec.table3Data) && Arrays.areEqual(vector, spec.vector);
    }

    @Override
    public final int hashCode() {
        int hash = table1;
        hash = hash * 37 + table2;
        hash = hash * 37 + span;

        int hashA = 0;
        // Each slot's hash is multiplied in with 257, so swapping two slots usually changes the
        // result.
        for (int i = 0; i != table1Data.length; i++) {
            hashA = hashA * 257 + Arrays.hashCode(table1Data[i]);
        }
        hash = hash * 37 + hashA;

        int hashB = 0;
        for (int i = 0; i != table2Data.length; i++) {
            hashB = hashB * 257 + Arrays.hashCode(table2Data[i]);
        }
        hash = hash * 37 + hashB;

        hash = hash * 37 + Arrays.hashCode(table3Data);
        hash = hash * 37 + Arrays.hashCode(vector);

        return hash;
    }
}
