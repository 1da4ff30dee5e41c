/*
 * Only nextBits does any arithmetic; the other overrides forward to ThreadLocalRandom, including
 * its checks that reject an empty range.
 */
package app.platform

import java.util.concurrent.ThreadLocalRandom
import kotlin.random.Random

/**
 * The Random used from SDK 34 on: each call draws from the calling thread's ThreadLocalRandom.
 */
internal class Sdk34Random : Random() {
    /**
     * Unsigned shift keeps the top bitCount bits; the mask is all ones for bitCount above zero and
     * zero for bitCount 0, where the shift by 32 leaves the whole int, so 0 bits yields 0.
     */
    override fun nextBits(bitCount: Int): Int =
        ThreadLocalRandom.current().nextInt().ushr(32 - bitCount) and (-bitCount).shr(31)

    override fun nextInt(): Int = ThreadLocalRandom.current().nextInt()

    override fun nextInt(until: Int): Int = ThreadLocalRandom.current().nextInt(until)

    override fun nextInt(from: Int, until: Int): Int = ThreadLocalRandom.current().nextInt(from, until)

    override fun nextLong(): Long = ThreadLocalRandom.current().nextLong()

    override fun nextDouble(): Double = ThreadLocalRandom.current().nextDouble()
}
