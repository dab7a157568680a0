package pager

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.rallerex.vyprvpn.app.ui.getstarted.CarouselFragment

/**
 * The onboarding carousel's pages: the four slides plus a copy of the last one before the first
 * and of the first one after the last, so the carousel wraps around (six pages, shown from
 * page 1).
 */
class CarouselPagerAdapter(fragmentManager: FragmentManager) : PagerAdapterBase(fragmentManager) {

    override fun getCount(): Int = PAGES + 2

    override fun getItem(position: Int): Fragment = CarouselFragment().apply {
        arguments = Bundle().apply { putInt("position", (position + PAGES - 1) % PAGES) }
    }

    private companion object {
        const val PAGES = 4
    }
}
