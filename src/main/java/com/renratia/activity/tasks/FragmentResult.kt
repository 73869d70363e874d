/*
 * Defines the results that launch steps send back and the reportResult helper that every step
 * uses.
 */
package com.renratia.activity.tasks

import androidx.fragment.app.Fragment

/**
 * What a launch step reports to its activity when it is done.
 */
sealed class FragmentResult

object PermissionsComplete : FragmentResult()
object AnalyticsComplete : FragmentResult()
object LicenseComplete : FragmentResult()
object ExpansionComplete : FragmentResult()
class Error(val msg: String) : FragmentResult()

interface OnFragmentResultListener {
    fun onFragmentComplete(result: FragmentResult)
}

/**
 * Throws ClassCastException if the host activity does not implement OnFragmentResultListener, and
 * IllegalStateException if the fragment is no longer attached.
 */
internal fun Fragment.reportResult(result: FragmentResult) {
    (requireActivity() as OnFragmentResultListener).onFragmentComplete(result)
}
