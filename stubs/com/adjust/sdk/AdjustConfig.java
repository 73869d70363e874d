// Stand-in for the Adjust analytics SDK's settings: the token and environment that Adjust starts with.
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig
{
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final String appToken;
    final String environment;

    /**
     * Keeps any token; the real AdjustConfig checks the token and environment.
     */
    public AdjustConfig(Context context, String appToken, String environment)
    {
        this.appToken = appToken;
        this.environment = environment;
    }
}
