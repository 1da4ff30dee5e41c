/*
 * Turns a count of 100-nanosecond ticks into a FileTime by rebasing it onto the Unix epoch used by
 * Instant.ofEpochSecond.
 */
package app.bitstream;

import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

public final class FileTimes {

    /**
     * 1,000,000,000 ns / 100 = 10,000,000 ticks per second.
     */
    static final long TICKS_PER_SECOND = TimeUnit.SECONDS.toNanos(1L) / 100L;

    public static final int NONE = 0;

    public static FileTime toFileTime(long filetime) {
        // addExact throws ArithmeticException on overflow. floorDiv and floorMod keep the
        // nanosecond part non-negative: -1 tick becomes second -1 plus 999,999,900 ns.
        long posixTimestamp = Math.addExact(filetime, -116444736000000000L);
        return FileTime.from(
                Instant.ofEpochSecond(
                        Math.floorDiv(posixTimestamp, TICKS_PER_SECOND),
                        Math.floorMod(posixTimestamp, TICKS_PER_SECOND) * 100));
    }

}
