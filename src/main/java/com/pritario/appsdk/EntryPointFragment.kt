package com.pritario.appsdk

import androidx.fragment.app.Fragment

/**
 * Entry point of a design component.
 */
abstract class EntryPointFragment : Fragment()
