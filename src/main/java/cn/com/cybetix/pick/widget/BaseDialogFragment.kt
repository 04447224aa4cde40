package cn.com.cybetix.pick.widget

import androidx.fragment.app.DialogFragment

/**
 * Base of the app's dialog fragments.
 */
open class BaseDialogFragment : DialogFragment()
