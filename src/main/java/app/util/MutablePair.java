/*
 * Two-slot holder whose set method takes strings and casts them to T unchecked.
 */
package app.util;

import androidx.core.util.Pair;

public final class MutablePair<T> {
    T first;
    T second;

    public void set(String first, String second) {
        this.first = (T) first;
        this.second = (T) second;
    }

    @Override
    public boolean equals(Object obj) {
        // Only an androidx Pair can be equal, compared slot by slot with nulls allowed; any other
        // object, including another MutablePair, gives false.
        if (!(obj instanceof Pair))
            return false;
        Pair pair = (Pair) obj;
        return ((pair.first == this.first || (pair.first != null && pair.first.equals(this.first))) && (pair.second == this.second || (pair.second != null && pair.second.equals(this.second))));
    }

    @Override
    public int hashCode() {
        // A null slot counts as 0, and equal values in both slots XOR to 0.
        return ((this.first == null) ? 0 : this.first.hashCode()) ^ ((this.second == null) ? 0 : this.second.hashCode());
    }

    @Override
    public String toString() {
        return "Pair{" + this.first + " " + this.second + "}";
    }
}
