// Stand-in for Firebase Remote Config (com.google.firebase.remoteconfig), which needs Google's
// servers: defaults come from an XML resource, and a fetch reads the values from the source that
// the system property "remoteconfig.url" names on this machine (a URL of a properties file, e.g.
// file:/tmp/config.properties). With no such property the fetch fails.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        /**
         * Ignored in this stub, whereas in Firebase developer mode lifts the limit on how often
         * fetches may run.
         */
        public Builder setDeveloperModeEnabled(boolean enabled) {
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            this.minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds);
        }
    }
}
