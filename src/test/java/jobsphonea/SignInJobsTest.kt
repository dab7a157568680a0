package jobsphonea

import android.view.View
import androidx.viewpager.widget.ViewPager
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.getstarted.GetStartedFragment
import com.rallerex.vyprvpn.app.ui.login.LoginFragment
import databinding.FragmentLoginBinding
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.signin.ShadowPlatformCredentialManager

/** J3, J4 and J6 from MainActivity against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPlatformCredentialManager::class])
class SignInJobsTest {
    private lateinit var phone: Phone

    @After
    fun tearDown() = phone.stop()

    /** J3: the carousel turns by itself and its log-in button opens sign-in. */
    @Test
    fun onboardingCarouselTurnsAndOpensSignIn() {
        phone = Phone()
        phone.go(R.id.getStartedFragment)
        val view = phone.fragment<GetStartedFragment>().requireView()
        val pager = view.findViewById<ViewPager>(R.id.carousel_view_pager)!!
        assertEquals(1, pager.currentItem)
        phone.idle(4500)
        assertEquals(2, pager.currentItem)
        view.findViewById<View>(R.id.logInBtn)!!.performClick()
        phone.idle()
        assertEquals(R.id.loginFragment, phone.destination)
    }

    /** J4: a wrong password shows the error; the created account's password lands on main. */
    @Test
    fun wrongPasswordShowsErrorAndRightOneLandsOnMain() {
        phone = Phone()
        phone.go(R.id.loginFragment)
        val login = phone.fragment<LoginFragment>()
        val binding = login.binding as FragmentLoginBinding
        binding.usernameInput.editText.setText(Phone.USER)
        binding.passwordInput.editText.setText("wrong")
        binding.loginButtonSignIn.performClick()
        phone.until { phone.shows(login.getString(R.string.error_incorrect_login)) }

        binding.passwordInput.editText.setText(Phone.PASSWORD)
        binding.loginButtonSignIn.performClick()
        phone.until { phone.destination == R.id.mainFragment }
        assertTrue(phone.component.accountManager.get().isLoggedIn())
        // What Connect signs in with (BusinessLogicUi.connect returns early without a password).
        assertEquals(Phone.PASSWORD, runBlocking { phone.component.credentialsRepository.get().getPassword() })
    }

    /** J6: Google sign-in (platform credential stand-in) trades the ID token at the API and lands on main. */
    @Test
    fun googleSignInLandsOnMain() {
        phone = Phone()
        phone.go(R.id.loginFragment)
        (phone.fragment<LoginFragment>().binding as FragmentLoginBinding).loginButtonGoogle.performClick()
        phone.until { phone.destination == R.id.mainFragment }
        assertTrue(phone.component.accountManager.get().isLoggedIn())
    }
}
