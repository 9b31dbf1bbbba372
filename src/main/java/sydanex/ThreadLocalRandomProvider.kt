package sydanex

import java.util.Random
import java.util.concurrent.ThreadLocalRandom
import random.RandomProvider

/**
 * RandomProvider which uses ThreadLocalRandom to get a Random specific to the
 * current thread.
 */
class ThreadLocalRandomProvider : RandomProvider() {

    /**
     * Each thread gets its own generator, so callers must not pass the returned Random to other
     * threads.
     */
    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
