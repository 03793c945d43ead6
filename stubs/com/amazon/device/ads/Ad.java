// Stand-in for Amazon's ad interface (Amazon Mobile Ads can't be had here): what a listener is told about.
package com.amazon.device.ads;

public interface Ad {
}
