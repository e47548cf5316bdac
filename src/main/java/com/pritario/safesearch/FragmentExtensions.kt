package com.pritario.safesearch

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Creates the fragment of the class named [className] through this manager's factory, with [args]. */
fun FragmentManager.createFragment(className: String, args: Bundle): Fragment =
    fragmentFactory.instantiate(Fragment::class.java.classLoader!!, className).apply { arguments = args }

/** Opens [url] in the browser. */
fun Fragment.launchTab(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
