/*
 * Runs protocol troubleshooting as a queue of protocol numbers. The factory saves the first
 * protocol tried and queues the enabled protocols in an order set by it. startTask, succeedTask,
 * failTask and cancel then move the current task and publish the matching TroubleshootState
 * through GlobalStateManager. These methods are synchronized on the runner, so a result cannot
 * interleave with a start. Success saves the current task as the protocol to use, while failure or
 * cancellation only clears the run.
 */
package com.rallerex.vyprvpn.app.service.troubleshoot

import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import timber.log.Timber
import kotlinx.coroutines.runBlocking
import java.util.LinkedList

class TroubleshootRunner(
    private val preferences: VyprPreferences,
    private val globalStateManager: GlobalStateManager,
    private val chameleonEnabled: Boolean,
    private val wgEnabled: Boolean
) {
    val taskQueue: LinkedList<Int> = LinkedList()
    var currentTask: Int? = null

    // 1 = chameleon, 5 = wireguard; these are skipped when not enabled
    fun addTask(task: Int) {
        if (task == 1 && !chameleonEnabled) {
            return
        }
        if (task == 5 && !wgEnabled) {
            return
        }
        taskQueue.add(task)
    }

    @Synchronized
    fun reset() {
        // Clears both the queue and the current task, so after failTask, cancel or succeedTask no
        // further tasks remain.
        taskQueue.clear()
        currentTask = null
        // Timber.tag applies only to the next log call, so it is set again before each log line.
        Timber.tag("Troubleshooting -- ")
        Timber.d("reset troubleshooting")
    }

    @Synchronized
    fun cancel() {
        reset()
        Timber.tag("Troubleshooting -- ")
        Timber.d("cancel troubleshooting")
        globalStateManager.setTroubleshootState(TroubleshootState.CANCELLED)
    }

    @Synchronized
    fun failTask() {
        reset()
        Timber.tag("Troubleshooting -- ")
        Timber.d("$currentTask taskFailed")
        globalStateManager.setTroubleshootState(TroubleshootState.FAILURE)
    }

    @Synchronized
    fun startTask() {
        // An unfinished current task is kept rather than replaced, and with an empty queue
        // currentTask stays null; IN_PROGRESS is published in every case.
        if (currentTask == null && taskQueue.isNotEmpty()) {
            currentTask = taskQueue.poll()
        }
        Timber.tag("Troubleshooting -- ")
        Timber.d("$currentTask taskStart")
        globalStateManager.setTroubleshootState(TroubleshootState.IN_PROGRESS)
    }

    @Synchronized
    fun succeedTask() {
        // The task is saved as both the last protocol tried and the current protocol before reset
        // clears it; with no current task nothing is written.
        currentTask?.let { task ->
            runBlocking { // blocks until the preferences are written
                preferences.setDataStoreValue(VyprPreferences.PreferenceKey.TroubleshootLastProtocolTried, task)
                preferences.setCurrentProtocol(task)
            }
        }
        reset()
        Timber.tag("Troubleshooting -- ")
        Timber.d("$currentTask taskSuccess")
        globalStateManager.setTroubleshootState(TroubleshootState.SUCCESS)
    }

    companion object {
        suspend fun createTroubleShootRunner(
            prefs: VyprPreferences,
            globalStateManager: GlobalStateManager,
            nextProtocol: Int,
            chameleonEnabled: Boolean,
            wgEnabled: Boolean
        ): TroubleshootRunner {
            val troubleshooter = TroubleshootRunner(prefs, globalStateManager, chameleonEnabled, wgEnabled)
            // The starting protocol is saved before any task is queued, even if addTask later
            // skips it as disabled.
            prefs.setDataStoreValue(VyprPreferences.PreferenceKey.TroubleshootFirstProtocolTried, nextProtocol)
            // 1 = chameleon, 2 = openvpn256, 5 = wireguard
            when (nextProtocol) {
                2 -> {
                    Timber.d("Troubleshooting --  order: openvpn256, wireguard, chameleon")
                    troubleshooter.addTask(2)
                    troubleshooter.addTask(5)
                    troubleshooter.addTask(1)
                }
                5 -> {
                    Timber.d("Troubleshooting --  order: wireguard, chameleon, openvpn256 ")
                    troubleshooter.addTask(5)
                    troubleshooter.addTask(1)
                    troubleshooter.addTask(2)
                }
                else -> {
                    Timber.d("Troubleshooting --  order: chameleon, openvpn256, wireguard")
                    troubleshooter.addTask(1)
                    troubleshooter.addTask(5)
                    troubleshooter.addTask(2)
                }
            }

            return troubleshooter
        }
    }
}
