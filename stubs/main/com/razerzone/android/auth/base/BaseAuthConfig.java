// Stand-in for the vendor's sign-in SDK (com.razerzone.android.auth): the sign-in configuration.
package com.razerzone.android.auth.base;

public class BaseAuthConfig {

    private BaseAuthConfig() {
    }

    public static class Builder {
        public BaseAuthConfig build() {
            return new BaseAuthConfig();
        }
    }
}
