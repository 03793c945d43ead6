// Stand-in for Amazon's properties of a loaded ad; nothing here reads them.
package com.amazon.device.ads;

public class AdProperties {
}
