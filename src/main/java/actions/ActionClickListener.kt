package actions

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.rallerex.vyprvpn.app.ui.emailconfirmation.EmailConfirmationFragment

/**
 * The e-mail confirmation's "change e-mail" link ([kind] 4): back to the screen where the e-mail
 * was entered.
 */
class ActionClickListener(private val fragment: EmailConfirmationFragment, private val kind: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        NavHostFragment.findNavController(fragment).navigateUp()
    }
}
