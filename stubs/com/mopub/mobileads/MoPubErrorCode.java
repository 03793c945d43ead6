// Stand-in for MoPub's error codes (those the adapters report).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL,
    NETWORK_NO_FILL,
    NETWORK_TIMEOUT,
    INTERNAL_ERROR,
    ADAPTER_CONFIGURATION_ERROR,
    EXPIRED,
    VIDEO_PLAYBACK_ERROR,
    UNSPECIFIED
}
