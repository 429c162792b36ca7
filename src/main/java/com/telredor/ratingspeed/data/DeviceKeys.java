/*
 * Produces two integer keys through generateDeviceKey. getApkKey stores its key in shared
 * preferences once and caches it in a static field. getTmpKey derives its key again in each
 * process and keeps it only in memory.
 */
package com.telredor.ratingspeed.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceKeys
{
	private static int tmpKey = -1;
	private static int apkKey = -1;

	public static int getApkKey(Context context)
	{
		if (apkKey < 0)
		{
			SharedPreferences settings = context.getSharedPreferences("AppKeyGenerator.PREFERENCES", Context.MODE_PRIVATE);
			
			if (!settings.contains("PREF_APK_KEY"))
			{
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt("PREF_APK_KEY", generateDeviceKey(context));
				editor.commit();
			}
			
			apkKey = settings.getInt("PREF_APK_KEY", -1);
		}
		
		return apkKey;
	}

	public static int getTmpKey(Context context)
	{
		if (tmpKey == -1)
		{
			tmpKey = generateDeviceKey(context);
		}
		
		return tmpKey;
	}

	private static int generateDeviceKey(Context context)
	{
		final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();
		androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// The Android ID hash fills the high 64 bits and the telephony hashes fill the low 64
		// bits. Only the high bits are read back, so the key depends on the Android ID alone.
		UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		int deviceId = (int)deviceUuid.getMostSignificantBits();
		return Math.abs(deviceId);
	}
}
