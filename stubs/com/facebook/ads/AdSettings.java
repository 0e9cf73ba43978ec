/*
 * Stand-in for the ad SDK's AdSettings: only its list of test devices, which the app fills at
 * start. No ad network is reached.
 */
package com.facebook.ads;

import java.util.LinkedHashSet;
import java.util.Set;

public class AdSettings {

    private static final Set<String> testDevices = new LinkedHashSet<String>();

    /** Keeps the hashed id of a device that is to get test ads. */
    public static void addTestDevice(String deviceIdHash) {
        testDevices.add(deviceIdHash);
    }
}
