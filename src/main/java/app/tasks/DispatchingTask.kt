package app.tasks

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDeepLink
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.work.impl.WorkContinuationImpl
import androidx.work.impl.WorkDatabase_Impl
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.forNameInline
import androidx.work.impl.utils.EnqueueRunnable
import app.vpn.core.DnsBlocker
import com.rallerex.vypervpn.vpncontroller.control.OpenVpnController
import com.rallerex.vyprvpn.app.common.logging.Logger
import com.rallerex.vyprvpn.app.service.businesslogic.BusinessLogicVpn
import com.rallerex.vyprvpn.repository.preference.EncryptedPreferences
import java.security.GeneralSecurityException
import kotlin.jvm.internal.Ref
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
        0 -> (target as BusinessLogicVpn).let { OpenVpnController(it.application, DnsBlocker(it.application, it), it, it.connectionLogger, it.globalStateManager, it.vyprPreferences, it) }
        1 -> updateNamedWork(target as WorkManagerImpl)
        2 -> (target as MessagingActivity).takenPictureUri
        // Returns the target itself, unchanged.
        3 -> target
        // OkHttp's handshake lambda { peerCertificatesCopy }: the captured list itself.
        4 -> target as List<*>
        5 -> (target as Ref.ObjectRef<*>).element
        6 -> savedStateHandle(target as NavBackStackEntry)
        7 -> secondListOrEmpty(target as NavDeepLink)
        8 -> createEncryptedPreferences(target as EncryptedPreferences)
        9 -> invokeAction(target as () -> Any?)
        10 -> runWorkOperation(target as WorkContinuationImpl)
        11 -> createDao(target as WorkDatabase_Impl)
        // A lambda inside the Zendesk request screen; the stand-in screen has nothing for it to do.
        else -> { target as RequestActivity; Unit }
    }

    private fun updateNamedWork(target: WorkManagerImpl): Any? {
        // WorkManager's cancel-by-name body: the unfinished "ConnectOnUntrustedWorker" work is
        // cancelled in one transaction, then the pending workers are rescheduled.
        forNameInline("ConnectOnUntrustedWorker", target)
        // Side-effect branches return Unit, never null.
        return Unit
    }

    private fun savedStateHandle(navBSE: NavBackStackEntry): SavedStateHandle {
        // The handle is reachable only while the entry is added and not yet destroyed; outside
        // that window the entry throws IllegalStateException.
        return navBSE.savedStateHandle
    }

    private fun secondListOrEmpty(value: NavDeepLink): Any? {
        // The deep link's fragment argument names ({name} after '#'), a new empty list when it has
        // none. NavDeepLink keeps them private, so they are read from its public pattern.
        val fragment = value.uriPattern?.substringAfter('#', "") ?: ""
        return Regex("\\{(.+?)\\}").findAll(fragment).map { it.groupValues[1] }.toMutableList()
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

    private fun invokeAction(target: () -> Any?): Any? {
        target.invoke()
        return Unit
    }

    private fun runWorkOperation(target: WorkContinuationImpl): Any? {
        EnqueueRunnable.enqueue(target)
        return Unit
    }

    private fun createDao(target: WorkDatabase_Impl): Any? {
        // Returns the database's WorkSpecDao, built on first use.
        return target.workSpecDao()
    }
}
