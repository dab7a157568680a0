package com.rallerex.vyprvpn.app.ui.about

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import app.callbacks.LicenseClickListener
import app.callbacks.TaggedClickListener
import app.ui.clicks.ClickActionListener
import com.rallerex.vyprvpn.app.R
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentAboutBinding
import java.util.Calendar
import app.cynero.SwitchClickListener
import app.util2.BrowserLauncher
import viewmodel.AboutViewModel

@AndroidEntryPoint
class AboutFragment : Hilt_AboutFragment<FragmentAboutBinding>(){
    val viewModel: AboutViewModel by viewModels()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val aboutBinding = FragmentAboutBinding.inflate(inflater, container, false)
        binding = aboutBinding
        return aboutBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // The non-null assertion holds only because onCreateView assigned binding just before.
        val aboutBinding = binding!!
        // The application context, taken from the view model, is used to build the version text.
        val app = viewModel.getApplication<Application>()

        aboutBinding.aboutVersion.text = BrowserLauncher.getVersionText(app, false)

        // Each row gets its own listener class, built from this fragment and an integer argument.
        aboutBinding.aboutLicenses.setOnClickListener(ClickActionListener(this, 4))

        aboutBinding.aboutReporting.setOnClickListener(SwitchClickListener(this, 2))

        aboutBinding.aboutPrivacyPolicy.setOnClickListener(TaggedClickListener(this, 1))

        aboutBinding.aboutEndUserLicenseAgreement.setOnClickListener(LicenseClickListener(this, 2))

        // The year is read from the device calendar each time the view is created and passed as
        // the format argument of about_footer.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        aboutBinding.copyright.text = getString(R.string.about_footer, year)
    }
}
