package app.tasks

import actions.PendingAction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.w0_2
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.work.impl.WorkDatabase
import androidx.work.impl.WorkDatabase_Impl
import com.rallerex.vypervpn.vpncontroller.control.OpenVpnController
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn
import com.rallerex.vyprvpn.repository.preference.EncryptedPreferences
import dao.WorkDao
import ge.Logger
import java.security.GeneralSecurityException
import kotlin.jvm.internal.Ref
import navigation.BackStackEntry
import navigation.PathPattern
import navstate.EntryState
import okhttp3.Handshake
import okhttp3.internal.ws.RealWebSocket
import runnables.DispatchingRunnable
import scheduling.ScheduledWork
import scheduling.WorkScheduling
import work.NamedWorkTask
import work.WorkOperations
import zendesk.classic.messaging.MessagingActivity
import zendesk.support.request.RequestActivity

/**
 * Dispatches to one of several tasks, selected by [kind].
 */
class DispatchingTask(val target: Any, val kind: Int) : () -> Any? {

    /**
     * Each branch casts target to the type it expects, so a target of another type throws
     * ClassCastException. Any kind outside 0 to 11, negatives included, falls to the last branch.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> (target as BusinessLogicVpn).let { OpenVpnController(it.context, it.vpnSettings, it, it.connectionRepository, it.serverRepository, it.preferences, it) }
        1 -> updateNamedWork(target as androidx.work.impl.c_2)
        2 -> (target as MessagingActivity).b
        // Returns the target itself, unchanged.
        3 -> target
        4 -> Handshake.Companion.b(target as List<*>)
        5 -> RealWebSocket.c(target as Ref.ObjectRef<*>)
        6 -> savedStateHandle(target as BackStackEntry)
        7 -> secondListOrEmpty(target as PathPattern)
        8 -> createEncryptedPreferences(target as EncryptedPreferences)
        9 -> invokeAction(target as PendingAction)
        10 -> runWorkOperation(target as ScheduledWork)
        11 -> createDao(target as WorkDatabase_Impl)
        else -> RequestActivity.l(target as RequestActivity)
    }

    private fun updateNamedWork(target: androidx.work.impl.c_2): Any? {
        val workDatabase: WorkDatabase = target.c
        val namedWorkTask = NamedWorkTask(workDatabase, "ConnectOnUntrustedWorker", target, 0)
        workDatabase.p(DispatchingRunnable(namedWorkTask, 8))
        WorkScheduling.schedule(target.b, workDatabase, target.e)
        // Side-effect branches return Unit, never null.
        return Unit
    }

    private fun savedStateHandle(navBSE: BackStackEntry): Any? {
        val state = navBSE.state
        // The handle is reachable only while the entry is added and not yet destroyed; outside
        // that window both checks throw IllegalStateException.
        if (!state.isAdded) {
            throw IllegalStateException("You cannot access the NavBackStackEntry's SavedStateHandle until it is added to the NavController's back stack (i.e., the Lifecycle of the NavBackStackEntry reaches the CREATED state).")
        }
        if (state.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            throw IllegalStateException("You cannot access the NavBackStackEntry's SavedStateHandle after the NavBackStackEntry is destroyed.")
        }
        return (w0_2.b_2.a(state.owner, state.defaultFactory.value as w0_2.c_2)
            .a(EntryState.SavedStateViewModel::class) as EntryState.SavedStateViewModel).handle
    }

    private fun secondListOrEmpty(value: PathPattern): Any? {
        // Reading value forces the lazy parse on first use. A null pair or a null second element
        // both yield a new empty ArrayList, never null.
        val res = (value.parsedPattern as Lazy<*>).value as Pair<*, *>?
        return res?.second as List<*>? ?: ArrayList<Any?>()
    }

    //  Uses encrypted sharedPrefs; deletes the stored file when it cannot be opened twice in a row
    private fun createEncryptedPreferences(target: EncryptedPreferences): Any? {
        var encryptPreferences: EncryptedSharedPreferences? = null
        try {
            encryptPreferences = target.createPreferences()
        } catch (e: GeneralSecurityException) {
            Logger.log.error(e)
        }
        if (encryptPreferences == null) {
            try {
                encryptPreferences = target.createPreferences()
            } catch (e: GeneralSecurityException) {
                Logger.log.error(e)
            }
            // Both attempts failed, so the stored file is deleted and created anew; whatever it
            // held is lost.
            if (encryptPreferences == null) {
                target.context.deleteSharedPreferences("encrypted_shared_prefs")
                // This third attempt is not guarded: a GeneralSecurityException here reaches the
                // caller.
                encryptPreferences = target.createPreferences()
            }
        }
        return encryptPreferences
    }

    private fun invokeAction(target: PendingAction): Any? {
        target.invoke()
        return Unit
    }

    private fun runWorkOperation(target: ScheduledWork): Any? {
        WorkOperations.execute(target)
        return Unit
    }

    private fun createDao(target: WorkDatabase_Impl): Any? {
        // Each call builds a new WorkDao over the given database.
        return WorkDao(target)
    }


}
