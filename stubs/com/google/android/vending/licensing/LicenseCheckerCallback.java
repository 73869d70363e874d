// Stand-in for the licensing client's answer: the check allows the app, or refuses it with a reason.
package com.google.android.vending.licensing;

/**
 * The real interface passes int reason codes and adds applicationError.
 */
public interface LicenseCheckerCallback
{
    void allow();

    void dontAllow(String reason);
}
