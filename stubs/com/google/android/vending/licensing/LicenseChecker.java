// Stand-in for the licensing client, whose library is not served here: it reaches no licence
// server and always refuses.
package com.google.android.vending.licensing;

import android.content.Context;

public class LicenseChecker
{
    public LicenseChecker(Context context)
    {
    }

    public void checkAccess(LicenseCheckerCallback callback)
    {
        // Answers synchronously, inside checkAccess; the real client answers later.
        callback.dontAllow("no licence server is reachable");
    }
}
