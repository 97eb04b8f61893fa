/*
 * Runs a suspending block on the lifecycle behind a LifecycleCoroutineScope, only while that
 * lifecycle is at least CREATED; run suspends until the block returns.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package rikka.appops

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.whenStateAtLeast
import kotlinx.coroutines.CoroutineScope

class LifecycleLaunchWhenCreatedCoroutine(
    private val lifecycleScope:LifecycleCoroutineScope,
    private val block: suspend CoroutineScope.() -> Unit,
) {
    suspend fun run() {
        // LifecycleCoroutineScope.lifecycle is internal to the library
        lifecycleScope.lifecycle.whenStateAtLeast(Lifecycle.State.CREATED, block)
    }
}
