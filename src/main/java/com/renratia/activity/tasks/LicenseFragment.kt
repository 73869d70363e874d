/*
 * Starts the licence check in onCreate and turns its answer into LicenseComplete, or into an Error
 * that carries the refusal reason.
 */
package com.renratia.activity.tasks

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.google.android.vending.licensing.LicenseChecker
import com.google.android.vending.licensing.LicenseCheckerCallback

/**
 * Asks the licensing client whether this install may run.
 */
class LicenseFragment : Fragment() {
    companion object {
        fun newInstance() = LicenseFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback reports through requireActivity, so the fragment must still be attached
        // when the answer comes, or the call throws.
        LicenseChecker(requireContext()).checkAccess(object : LicenseCheckerCallback {
            override fun allow() = reportResult(LicenseComplete)

            override fun dontAllow(reason: String) = reportResult(Error("License refused: $reason"))
        })
    }
}
