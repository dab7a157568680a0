/*
 * Shows license texts in a scrolling list. When the view is created, each title and asset file
 * pair from LicenseViewModel.licenses becomes a LicenseItem holding that file's text, read from
 * the license asset folder. Texts are cached in the view model's licenseCache, keyed by file name.
 * onCreateView must run first, because onViewCreated reads the binding it stores.
 */
package com.rallerex.vyprvpn.app.ui.license

import android.app.Application
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.rallerex.vyprvpn.app.databinding.FragmentLicenseBinding
import com.rallerex.vyprvpn.repository.databasemodel.LicenseBody
import dagger.hilt.android.AndroidEntryPoint
import java.io.IOException
import app.license.LicenseViewModel
import app.perapp.ui.FeatureGroupAdapter

@AndroidEntryPoint
class LicenseFragment : Hilt_LicenseFragment<FragmentLicenseBinding>() {
    companion object {
        private const val LICENSE_FOLDER = "license/"
    }

    private val viewModel: LicenseViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val fragmentBinding = FragmentLicenseBinding.inflate(inflater, container, false)
        binding = fragmentBinding
        return fragmentBinding.root
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        val licenseItems = (LicenseViewModel.licenses as Map<String, String>).map { (title, file) ->
            // License texts are read from the assets once and then served from the cache
            val displayedLicense = (viewModel.licenseCache as MutableMap<String, String>).getOrPut(file) {
                try {
                    val fileName = "$LICENSE_FOLDER$file"
                    viewModel.getApplication<Application>().assets.open(fileName).run {
                        // The buffer is sized from available() and filled by a single read call,
                        // then decoded as UTF-8.
                        val buffer = ByteArray(available())
                        read(buffer)
                        close()
                        String(buffer, Charsets.UTF_8)
                    }
                } catch (e: IOException) {
                    // The empty string is still stored in the cache, so a file that fails to open
                    // is not read again while the cache lasts.
                    e.printStackTrace()
                    ""
                }
            }

            LicenseItem(title, listOf(LicenseBody(displayedLicense)))
        }

        with(binding!!.recyclerView) {
            layoutManager = LinearLayoutManager(view.context)
            // Each license becomes one group whose single child is its body.
            adapter = FeatureGroupAdapter(ArrayList(licenseItems))
        }
    }
}
