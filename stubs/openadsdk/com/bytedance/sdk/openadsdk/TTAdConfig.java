/*
 * Stand-in for the ad SDK, which is not rebuilt here: only the members that the app calls.
 */
package com.bytedance.sdk.openadsdk;

/**
 * Only whether the SDK was initialised matters to this stand-in, so the builder keeps nothing.
 */
public class TTAdConfig {

    public static class Builder {

        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}
