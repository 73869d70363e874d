/*
 * Looks once, in onCreate, for the main expansion file of the installed version code. It reports
 * ExpansionComplete, or an Error naming the exact path it checked.
 */
package com.renratia.activity.tasks

import android.os.Bundle

import androidx.core.content.pm.PackageInfoCompat
import androidx.fragment.app.Fragment

import java.io.File

/**
 * Checks that the main expansion file of this version is in the app's obb folder.
 */
class ExpansionFragment : Fragment() {
    companion object {
        fun newInstance() = ExpansionFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = requireContext()
        val versionCode = PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0))
        // Example: version code 1 of package com.renratia gives main.1.com.renratia.obb inside the
        // app's obb folder.
        val file = File(context.obbDir, "main.$versionCode.${context.packageName}.obb")
        reportResult(if (file.exists()) ExpansionComplete else Error("Expansion file missing: ${file.path}"))
    }
}
