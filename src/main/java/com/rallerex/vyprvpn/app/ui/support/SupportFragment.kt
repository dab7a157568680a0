/*
 * Inflates the support layout and stores its root view in the binding property, which comes from
 * the Hilt base class. Once the view exists, it attaches listeners to the title bar's icon and to
 * the contact row.
 */
package com.rallerex.vyprvpn.app.ui.support

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.cynero.SwitchClickListener
import app.ui.clicks.NavigationClickListener
import com.rallerex.vyprvpn.app.R
import com.rallerex.vyprvpn.patterns.RowView
import com.rallerex.vyprvpn.patterns.TitleBar
import dagger.hilt.android.AndroidEntryPoint

/**
 * The support screen the drawer opens: contact support, and a title bar that closes it.
 */
@AndroidEntryPoint
class SupportFragment : Hilt_SupportFragment<View>() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.support_fragment, container, false)
        // Stored before returning so that code running after onCreateView finds the binding
        // already set.
        binding = view
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a layout without titleBar or supportContact fail here with a
        // NullPointerException, not later.
        view.findViewById<TitleBar>(R.id.titleBar)!!.setIconClickListener(SwitchClickListener(this, 3))
        view.findViewById<RowView>(R.id.supportContact)!!.setOnClickListener(NavigationClickListener(this, 3))
    }
}
