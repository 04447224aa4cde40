package cn.com.cybetix.pick.ui

import android.text.InputFilter

/**
 * Keeps input at no more than [max] characters; what would go past it is cut off.
 */
class MaxLengthFilter(max: Int) : InputFilter.LengthFilter(max)
