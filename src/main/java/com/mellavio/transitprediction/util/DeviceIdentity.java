/*
 * Hashes a fixed set of Build fields into a name-based UUID and caches the result in a static
 * field.
 */
package com.mellavio.transitprediction.util;

import android.os.Build;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * An id for this device, derived from its build fields, so it stays the same across runs
 * without storage.
 */
public final class DeviceIdentity {
	private static String deviceId;

	private DeviceIdentity() {
	}

	public static synchronized String getDeviceId() {
		if (deviceId == null) {
			String fields = Build.BRAND + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.DEVICE
					+ "|" + Build.PRODUCT + "|" + Build.BOARD + "|" + Build.FINGERPRINT;
			// nameUUIDFromBytes is MD5-based, so equal fields give equal ids, even on two units of
			// the same model and build.
			deviceId = UUID.nameUUIDFromBytes(fields.getBytes(Charset.forName("UTF-8"))).toString();
		}
		return deviceId;
	}
}
