package random

/**
 * Kotlin [kotlin.random.Random] drawing its bits from the java.util.Random that [getRandom] gives.
 */
abstract class RandomProvider : kotlin.random.Random() {
    abstract fun getRandom(): java.util.Random

    /**
     * Keeps the top bitCount bits; the mask makes bitCount 0 return 0, while 32 keeps every bit.
     */
    override fun nextBits(bitCount: Int): Int =
        (getRandom().nextInt() ushr (32 - bitCount)) and (-bitCount shr 31)
}
