/*
 * Runs a block once on the main thread after a delay, unless it is muted. start restarts the
 * countdown and stop cancels it. A timeout reached while muted is held until unMute, which then
 * runs the block.
 */
package com.pelvivio.commonmodules.biz.utils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// 轻松创建倒计时任务
class ActiveScheduler(
    private val delay: Long,
    private val block: () -> Unit
) {
    private var job: Job? = null
    private var timeout: Boolean = false
    private var isMute = false
    private var executed = false

    fun mute() {
        isMute = true
    }

    fun unMute() {
        isMute = false
        if (timeout) {
            tryExecute()
        }
    }

    private fun tryExecute() {
        if (!isMute && !executed) {
            block.invoke()
            // executed is never reset, so the block runs at most once per instance, even across
            // restarts.
            executed = true
        }
    }

    fun start() {
        stop()
        job = GlobalScope.launch(Dispatchers.Default) {
            delay(delay)
            timeout = true
            // The block always runs on the main thread, as a child of job so that stop() cancels it.
            launch(Dispatchers.Main) {
                tryExecute()
            }
        }
    }

    fun stop() {
        // Resetting timeout means a later unMute will not run the block for a cancelled countdown.
        timeout = false
        job?.cancel()
    }
}
