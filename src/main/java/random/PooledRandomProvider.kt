package random

import java.util.Random
import pool.ObjectPool

/**
 * RandomProvider that hands out the Random held by [randomPool].
 */
class PooledRandomProvider : RandomProvider() {
    @JvmField
    val randomPool = ObjectPool(4)

    /**
     * The cast assumes the pool only ever holds Random instances; anything else throws
     * ClassCastException.
     */
    override fun getRandom(): Random {
        return randomPool.get() as Random
    }
}
