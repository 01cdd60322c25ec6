// Stand-in for the vendor's sign-in SDK (com.razerzone.android.auth): its start-up; sign-in services are not rebuilt.
package com.razerzone.android.auth;

import android.content.Context;

import com.razerzone.android.auth.base.BaseAuthConfig;

public class AuthCore {
    private static Context appContext;
    private static BaseAuthConfig config;

    public static void init(Context context, BaseAuthConfig authConfig) {
        appContext = context.getApplicationContext();
        config = authConfig;
    }
}
