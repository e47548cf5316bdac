/*
 * Abstract dialog base for entry point dialogs; it declares no members.
 */
package com.pritario.appsdk

import androidx.fragment.app.DialogFragment

abstract class EntryPointDialogFragment : DialogFragment()
