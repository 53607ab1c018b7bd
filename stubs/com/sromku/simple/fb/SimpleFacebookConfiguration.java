// Stand-in for the Simple Facebook library (a sign-in and sharing service, not rebuilt).
package com.sromku.simple.fb;

public class SimpleFacebookConfiguration
{
    final String appId;

    private SimpleFacebookConfiguration(String appId) { this.appId = appId; }

    public static class Builder
    {
        private String appId;

        public Builder setAppId(String appId) { this.appId = appId; return this; }

        /**
         * Ignored here; the library's builder keeps namespace and permissions.
         */
        public Builder setNamespace(String namespace) { return this; }

        public Builder setPermissions(Permissions[] permissions) { return this; }

        public SimpleFacebookConfiguration build() { return new SimpleFacebookConfiguration(appId); }
    }
}
