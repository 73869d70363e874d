// Stand-in for outside code that the launcher calls at the start and end of its onCreate; what
// the real one does is not known here, so this one does nothing.
package com.internal.support.google.view;

import android.app.Activity;

public class AbroadImageView
{
    public static void sbco(Activity activity)
    {
    }

    public static void jkduv(Activity activity)
    {
    }
}
