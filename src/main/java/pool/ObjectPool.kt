package pool

import java.util.Random

/**
 * Per-thread holder; [kind] picks the value a thread gets on its first get(): kind 4 is a Random.
 */
class ObjectPool(@JvmField val kind: Int) : ThreadLocal<Any>() {
    /**
     * Runs once per thread, at its first get(); any kind other than 4 throws there.
     */
    override fun initialValue(): Any = when (kind) {
        4 -> Random()
        else -> throw IllegalStateException("No initial value for kind $kind")
    }
}
