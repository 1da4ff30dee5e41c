package app.version;

import java.util.ArrayList;
import java.util.List;

/**
 * A shelf (SOTA) version such as "V15.0.0_2.5": all its numbers, in order. The last two are the
 * major and minor shelf number; the ones before them are the base version (the system version
 * the shelf builds on). Base versions compare number by number, a missing number counting as 0.
 */
public final class ShelfVersion implements Comparable<ShelfVersion> {
    private final List<Long> numbers;

    private ShelfVersion(List<Long> numbers) {
        this.numbers = numbers;
    }

    /** Null when the text holds no number. */
    public static ShelfVersion parse(String text) {
        if (text == null) {
            return null;
        }
        List<Long> numbers = new ArrayList<>();
        int i = 0;
        while (i < text.length()) {
            // Each run of digits is one number and everything else separates them, so
            // "V15.0.0_2.5" gives [15, 0, 0, 2, 5].
            if (Character.isDigit(text.charAt(i))) {
                int start = i;
                while (i < text.length() && Character.isDigit(text.charAt(i))) {
                    i++;
                }
                try {
                    numbers.add(Long.parseLong(text.substring(start, i)));
                } catch (NumberFormatException e) {
                    // A run of digits beyond the range of long makes the whole text unparsable.
                    return null;
                }
            } else {
                i++;
            }
        }
        return numbers.isEmpty() ? null : new ShelfVersion(numbers);
    }

    public ShelfVersion getBaseVersion() {
        // Drops the last two numbers: [15, 0, 0, 2, 5] gives [15, 0, 0]. Two or fewer numbers give
        // an empty base, which compares equal to all zeros.
        return new ShelfVersion(numbers.subList(0, Math.max(0, numbers.size() - 2)));
    }

    public int getMajor() {
        // With a single number, that number is the major and the minor is 0.
        return numbers.size() >= 2 ? numbers.get(numbers.size() - 2).intValue() : numbers.get(0).intValue();
    }

    public int getMinor() {
        return numbers.size() >= 2 ? numbers.get(numbers.size() - 1).intValue() : 0;
    }

    @Override
    public int compareTo(ShelfVersion other) {
        int n = Math.max(numbers.size(), other.numbers.size());
        for (int i = 0; i < n; i++) {
            // A missing number counts as 0, so [15] equals [15, 0, 0].
            long a = i < numbers.size() ? numbers.get(i) : 0L;
            long b = i < other.numbers.size() ? other.numbers.get(i) : 0L;
            if (a != b) {
                return a < b ? -1 : 1;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return numbers.toString();
    }
}
