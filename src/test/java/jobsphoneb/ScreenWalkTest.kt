package jobsphoneb

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.app.ui.login.LoginFragment
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import stubs.billing.ShadowGoogleApiAvailability

/**
 * The screens within three touches of the first start, on a phone of 360 by 740 dp with native
 * graphics: each shown control and text has a size and lies on the screen, and each touch on the
 * way reaches its control.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp", shadows = [ShadowGoogleApiAvailability::class])
class ScreenWalkTest {
    private lateinit var phone: Phone

    @After fun stop() = phone.stop()

    @Test
    fun screensWithinThreeTouchesAreUsable() {
        Phone.installStore()
        phone = Phone(signIn = false)
        phone.start()
        phone.until { phone.activity.findViewById<View>(R.id.monthlyButton)!!.isShown }
        checkScreen()

        touch(R.id.logInButton, R.id.loginFragment)
        val login = phone.fragment<LoginFragment>().binding!!
        login.usernameInput.editText.setText(Phone.USER)
        login.passwordInput.editText.setText(Phone.PASSWORD)
        checkScreen()
        touch(R.id.loginButtonSignIn, R.id.mainFragment)

        touch(R.id.bottomNavItem2, R.id.customizeFragment)
        touch(R.id.bottomNavItem3, R.id.serverFragment)
        touch(R.id.bottomNavItem1, R.id.mainFragment)
        touch(R.id.overFlowButton, R.id.mainFragment)
        // The drawer slides open as frames are drawn.
        phone.until { drawFrame(); phone.activity.findViewById<View>(R.id.overflowAccount)!!.isShown }
        checkScreen()
    }

    /** Touches the middle of the shown view [id] as a finger would, then expects [destination]. */
    private fun touch(id: Int, destination: Int) {
        val view = phone.activity.findViewById<View>(id)!!
        assertTrue(view.isShown)
        val at = IntArray(2).also { view.getLocationInWindow(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            phone.activity.window.decorView.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
        }
        phone.until { phone.destination == destination }
        phone.idle(1500)
        checkScreen()
    }

    private fun drawFrame() {
        val decor = phone.activity.window.decorView
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
    }

    /** Every shown control and text has a size and lies on the screen (below it only in a scrolling list). */
    private fun checkScreen(view: View = phone.activity.window.decorView, scrolls: Boolean = false) {
        if (!view.isShown) return
        if (view.isClickable || view is TextView && view.text.isNotEmpty()) {
            val name = if (view.id == View.NO_ID) view.javaClass.simpleName else view.resources.getResourceEntryName(view.id)
            val at = IntArray(2).also { view.getLocationInWindow(it) }
            val root = view.rootView
            assertTrue("$name is 0 px", view.width > 0 && view.height > 0)
            assertTrue("$name is off the screen", at[0] >= 0 && at[0] + view.width <= root.width && at[1] >= 0)
            assertTrue("$name is below the screen", scrolls || at[1] + view.height <= root.height)
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) {
            checkScreen(view.getChildAt(i), scrolls || view is ScrollView || view is RecyclerView)
        }
    }
}
