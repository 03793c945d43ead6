// Stand-in for YouAppi's error codes (the one a load fails with here).
package com.youappi.sdk;

public enum YAErrorCode {
    NO_FILL
}
