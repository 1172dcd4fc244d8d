package com.cyronor.libs.core;

import com.cyronor.libs.location.LocationData;

/** Set by the library's caller as SdkHelper.customController to steer what the library may read. */
public abstract class CustomController {
    public boolean isCanUseLocation() {
        return true;
    }

    /** A location the caller knows, or null. */
    public LocationData getLocation() {
        return null;
    }
}
