package com.rallerex.vyprvpn.app.service.troubleshoot

import com.rallerex.vyprvpn.app.common.GlobalStateManager
import com.rallerex.vyprvpn.app.troubleshoot.TroubleshootState
import com.rallerex.vyprvpn.repository.preference.VyprPreferences
import timber.log.Timber
import qd.d
import java.util.LinkedList

class TroubleshootRunner(
    private val preferences: VyprPreferences,
    private val globalStateManager: GlobalStateManager,
    private val chameleonEnabled: Boolean,
    private val wgEnabled: Boolean
) {
    /**
     * FIFO of protocol ids. startTask polls them in the order addTask added them.
     */
    private val taskQueue: LinkedList<Int> = LinkedList()
    private var currentTask: Int? = null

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
        taskQueue.clear()
        currentTask = null
        a_2.k("Troubleshooting -- ")
        a_2.b("reset troubleshooting")
    }

    @Synchronized
    fun cancel() {
        // Cancel and failure both empty the queue first, so a later startTask has nothing to run.
        reset()
        a_2.k("Troubleshooting -- ")
        a_2.b("cancel troubleshooting")
        globalStateManager.setTroubleshootState(TroubleshootState.CANCELLED)
    }

    @Synchronized
    fun failTask() {
        reset()
        a_2.k("Troubleshooting -- ")
        a_2.b("$currentTask taskFailed")
        globalStateManager.setTroubleshootState(TroubleshootState.FAILURE)
    }

    @Synchronized
    fun startTask() {
        // A new task is taken only when none is current, so repeated calls rerun the same task. If
        // the queue is empty, currentTask stays null, but the state still becomes IN_PROGRESS.
        if (currentTask == null && taskQueue.isNotEmpty()) {
            currentTask = taskQueue.poll()
        }
        a_2.k("Troubleshooting -- ")
        a_2.b("$currentTask taskStart")
        globalStateManager.setTroubleshootState(TroubleshootState.IN_PROGRESS)
    }

    @Synchronized
    fun succeedTask() {
        // currentTask must be read before reset() below nulls it. The succeeded protocol becomes
        // both the last one tried and the active protocol type.
        currentTask?.let { task ->
            d { // blocks until the preferences are written
                preferences.setDataStoreValue(VyprPreferences.DataStoreKey.TroubleshootLastProtocolTriedKey, task)
                preferences.setProtocolType(task)
            }
        }
        reset()
        a_2.k("Troubleshooting -- ")
        a_2.b("$currentTask taskSuccess")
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
            // This is recorded before any task is queued, whatever the enabled flags.
            prefs.setDataStoreValue(VyprPreferences.DataStoreKey.TroubleshootFirstProtocolTriedKey, nextProtocol)
            // 1 = chameleon, 2 = openvpn256, 5 = wireguard
            when (nextProtocol) {
                2 -> {
                    a_2.b("Troubleshooting --  order: openvpn256, wireguard, chameleon")
                    troubleshooter.addTask(2)
                    troubleshooter.addTask(5)
                    troubleshooter.addTask(1)
                }
                5 -> {
                    a_2.b("Troubleshooting --  order: wireguard, chameleon, openvpn256 ")
                    troubleshooter.addTask(5)
                    troubleshooter.addTask(1)
                    troubleshooter.addTask(2)
                }
                else -> {
                    a_2.b("Troubleshooting --  order: chameleon, openvpn256, wireguard")
                    troubleshooter.addTask(1)
                    troubleshooter.addTask(5)
                    troubleshooter.addTask(2)
                }
            }

            return troubleshooter
        }
    }
}
