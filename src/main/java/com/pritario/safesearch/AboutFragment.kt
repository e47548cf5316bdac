package com.pritario.safesearch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment

import app.link.Link
import app.link.UrlBuilder
import com.pritario.widgets.PageSpec1

class AboutFragment : Fragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pageSpec = view.findViewById<PageSpec1>(R.id.page_spec1)

        val title = resources.getString(R.string.app_name)
        pageSpec.title = title

        pageSpec.logo2 = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_logo_light)

        val ssVersion = resources.getString(R.string.ss_version)
        val pkgName = requireContext().packageName
        // versionName can be null, so the subtitle falls back to an empty string rather than
        // passing null on.
        val version = requireContext().packageManager.getPackageInfo(pkgName, 0).versionName ?: ""

        pageSpec.subtitles = listOf(PageSpec1.Subtitle(ssVersion, version))

        val ssOpenSourceLicenses = getString(R.string.ss_open_source_licenses)
        val links = arrayOf(
                Link(ssOpenSourceLicenses) {
                    val id = R.layout.dialog_open_source_licenses
                    // Here it is the fragment given to onClicked, so the dialog is added to this
                    // fragment's child fragment manager.
                    AboutDialogFragment.showDialog(it, id)
                },
                Link(getString(R.string.ss_license_agreement)) {
                    val context = requireContext()
                    // The package name is passed to UrlBuilder.buildUrl together with the fixed
                    // address, so the final URL depends on the installed package.
                    val url = UrlBuilder.buildUrl("https://sitedirector.example/932743328/?ssdcat=175", context.packageName)
                    it.launchTab(url)
                },
                Link(getString(R.string.ss_privacy_notice)) {
                    val context = requireContext()
                    val url = UrlBuilder.buildUrl("https://sitedirector.example/932743328/?ssdcat=158", context.packageName)
                    it.launchTab(url)
                }
        )

        // Each Link becomes a widget item whose click calls onClicked with this AboutFragment as
        // the argument.
        pageSpec.links = links.map { PageSpec1.LinkItem(it.text) { it.onClicked(this) } }

        val ssCopyright = resources.getString(R.string.ss_copyright)
        pageSpec.footer = ssCopyright
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_about, container, false)
    }
}
