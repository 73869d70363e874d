// Stand-in for the Adjust analytics SDK: it reaches no server, it only keeps whether it was
// started and logs the lifecycle calls that it gets.
package com.adjust.sdk;

import android.util.Log;

public class Adjust
{
    private static final String TAG = "Adjust";
    private static boolean enabled = false;

    public static void onCreate(AdjustConfig config)
    {
        enabled = true;
        Log.i(TAG, "onCreate(" + config.appToken + ", " + config.environment + ")");
    }

    public static boolean isEnabled()
    {
        return enabled;
    }

    /**
     * This only logs; the real SDK pauses its session tracking here.
     */
    public static void onPause()
    {
        Log.i(TAG, "onPause()");
    }

    public static void onResume()
    {
        Log.i(TAG, "onResume()");
    }
}
