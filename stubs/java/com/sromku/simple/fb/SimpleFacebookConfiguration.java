// Stand-in for simple-facebook (com.sromku.simple.fb): the library is not served from Maven
// Central, so it cannot be had here. The stand-in needs no settings, so the
// builder accepts them and keeps none.
package com.sromku.simple.fb;

import com.facebook.SessionDefaultAudience;

public class SimpleFacebookConfiguration {

    private SimpleFacebookConfiguration() {}

    public static class Builder {

        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setNamespace(String namespace) {
            return this;
        }

        public Builder setPermissions(Permission[] permissions) {
            return this;
        }

        public Builder setDefaultAudience(SessionDefaultAudience defaultAudience) {
            return this;
        }

        public Builder setAskForAllPermissionsAtOnce(boolean askForAllPermissionsAtOnce) {
            return this;
        }

        public SimpleFacebookConfiguration build() {
            return new SimpleFacebookConfiguration();
        }
    }
}
