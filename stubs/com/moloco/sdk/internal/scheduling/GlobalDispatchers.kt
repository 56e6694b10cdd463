/* Stand-in for the Moloco ad SDK's dispatcher provider: the main dispatcher of kotlinx-coroutines. */
package com.moloco.sdk.internal.scheduling

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

object GlobalDispatchers {
    class Provider(val main: CoroutineDispatcher)

    fun provider(): Provider = Provider(Dispatchers.Main)
}
