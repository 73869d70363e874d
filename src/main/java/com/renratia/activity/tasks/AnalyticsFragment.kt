/*
 * Starts Adjust in production mode from onCreate when a token was loaded, then always reports
 * AnalyticsComplete. An empty token skips analytics without stopping the launch.
 */
package com.renratia.activity.tasks

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.renratia.TocaConfiguration

/**
 * Starts Adjust when the build has a token for it.
 */
class AnalyticsFragment : Fragment() {
    companion object {
        fun newInstance() = AnalyticsFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The token is empty before TocaConfiguration.init runs, and then Adjust is never started.
        if (TocaConfiguration.ADJUST_TOKEN.isNotEmpty()) {
            Adjust.onCreate(AdjustConfig(requireContext(), TocaConfiguration.ADJUST_TOKEN, AdjustConfig.ENVIRONMENT_PRODUCTION))
        }
        reportResult(AnalyticsComplete)
    }
}
