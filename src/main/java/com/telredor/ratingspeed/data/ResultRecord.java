/*
 * Holds one speed test result with device details and converts it between ContentValues for the
 * results table, a record rebuilt from a Cursor, and a JSON string. fillFromDevice stamps the time
 * and reads network and location state into the fields. fromCursor restores the stored columns and
 * then adds device values that are not stored. toJsonString rewrites string fields in place before
 * building the JSON, so it changes what a later toContentValues would write.
 */
package com.telredor.ratingspeed.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import com.telredor.ratingspeed.location.LocationTracker;
import com.telredor.ratingspeed.network.NetworkUtils;

public class ResultRecord
{
	/**
	 * Milliseconds since the epoch, set from the current time by fillFromDevice.
	 */
	private long date;
	private String ip;
	private int pingMs;
	private String connType;
	private double downloadMbs;
	private double uploadMbs;
	private String isp;
	private boolean sentToServer;
	private String cid;
	private String wifiName;
	private String wifiSignalDbm;
	private String networkOperator;
	private String gsmSignalDbm;
	/**
	 * Either empty or "latitude;longitude" with six decimals, as fillFromDevice writes it;
	 * toJsonString splits it on the semicolon.
	 */
	private String gpsLocation;

	/**
	 * Fields from here to tmpKey have no table column. Only fromCursor fills them, so a record
	 * built any other way sends empty strings for the text fields and 0 for the keys.
	 */
	private String phoneName;
	private String osVersion;
	private String simId;
	private String phoneNumber;
	private int apkKey;
	private int tmpKey;

	public long getDate()
	{
		return date;
	}

	public void setDate(long date)
	{
		this.date = date;
	}

	public String getIp()
	{
		return ip;
	}

	public void setIp(String ip)
	{
		this.ip = ip;
	}

	public int getPingMs()
	{
		return pingMs;
	}

	public void setPingMs(int pingMs)
	{
		this.pingMs = pingMs;
	}

	public String getConnType()
	{
		return connType;
	}

	public void setConnType(String connType)
	{
		this.connType = connType;
	}

	public double getDownloadMbs()
	{
		return downloadMbs;
	}

	public void setDownloadMbs(double downloadMbs)
	{
		this.downloadMbs = downloadMbs;
	}

	public double getUploadMbs()
	{
		return uploadMbs;
	}

	public void setUploadMbs(double uploadMbs)
	{
		this.uploadMbs = uploadMbs;
	}

	public void setSentToServer(boolean sentToServer)
	{
		this.sentToServer = sentToServer;
	}

	public String getIsp()
	{
		return isp;
	}

	public void setIsp(String isp)
	{
		this.isp = isp;
	}

	public void setCid(String cid)
	{
		this.cid = cid;
	}

	public void setNetworkOperator(String networkOperator)
	{
		this.networkOperator = networkOperator;
	}

	public void setWifiName(String wifiName)
	{
		this.wifiName = wifiName;
	}

	public String getWifiSignalDbm()
	{
		return wifiSignalDbm;
	}

	public void setWifiSignalDbm(String wifiSignalDbm)
	{
		this.wifiSignalDbm = wifiSignalDbm;
	}

	public String getGsmSignalDbm()
	{
		return gsmSignalDbm;
	}

	public void setGsmSignalDbm(String gsmSignalDbm)
	{
		this.gsmSignalDbm = gsmSignalDbm;
	}

	public void setGpsLocation(String gpsLocation)
	{
		this.gpsLocation = gpsLocation;
	}

	public ContentValues toContentValues()
	{
		ContentValues values = new ContentValues();

		values.put("DATE", date);
		values.put("IP", ip);
		values.put("PING_MS", pingMs);
		values.put("CONN_TYPE", connType);
		values.put("DOWNLOAD_MBS", downloadMbs);
		values.put("UPLOAD_MBS", uploadMbs);
		values.put("ISP", isp);
		// SQLite has no boolean type, so the flag is stored as 1 or 0, and fromCursor reads any
		// non-zero value back as true.
		values.put("SENT_TO_SERVER", sentToServer ? 1 : 0);
		values.put("CID", cid);
		values.put("NETWORK_OPERATOR", networkOperator);
		values.put("WIFI_NAME", wifiName);
		values.put("WIFI_SIGNAL_DBM", wifiSignalDbm);
		values.put("GSM_SIGNAL_DBM", gsmSignalDbm);
		values.put("GPS_LOCATION", gpsLocation);

		return values;
	}

	/**
	 * The cursor must already be positioned on a row. Columns are looked up by name, so their
	 * order in the query does not matter.
	 */
	public static ResultRecord fromCursor(Cursor c, Context context)
	{
		ResultRecord record = new ResultRecord();

		record.setDate(c.getLong(c.getColumnIndex("DATE")));
		record.setIp(c.getString(c.getColumnIndex("IP")));
		record.setPingMs(c.getInt(c.getColumnIndex("PING_MS")));
		record.setConnType(c.getString(c.getColumnIndex("CONN_TYPE")));
		record.setDownloadMbs(c.getDouble(c.getColumnIndex("DOWNLOAD_MBS")));
		record.setUploadMbs(c.getDouble(c.getColumnIndex("UPLOAD_MBS")));
		record.setIsp(c.getString(c.getColumnIndex("ISP")));
		record.setSentToServer(c.getInt(c.getColumnIndex("SENT_TO_SERVER")) != 0);
		record.setCid(c.getString(c.getColumnIndex("CID")));
		record.setNetworkOperator(c.getString(c.getColumnIndex("NETWORK_OPERATOR")));
		record.setWifiName(c.getString(c.getColumnIndex("WIFI_NAME")));
		record.setWifiSignalDbm(c.getString(c.getColumnIndex("WIFI_SIGNAL_DBM")));
		record.setGsmSignalDbm(c.getString(c.getColumnIndex("GSM_SIGNAL_DBM")));
		record.setGpsLocation(c.getString(c.getColumnIndex("GPS_LOCATION")));

		// These come from the current device at read time, not from the row, so an older row
		// reports the device details as they are now.
		record.phoneName = NetworkUtils.getDeviceModel();
		record.osVersion = NetworkUtils.getAndroidVersion();
		record.simId = NetworkUtils.getSimSerial(context);
		record.phoneNumber = NetworkUtils.getPhoneNumber(context);
		record.apkKey = DeviceKeys.getApkKey(context);
		record.tmpKey = DeviceKeys.getTmpKey(context);

		return record;
	}

	public String toJsonString()
	{
		try
		{
			// Must run before the puts below, because it turns null strings into empty ones and
			// strips characters from them, and those changes stay in the record's fields.
			sanitizeFields();
			
			JSONObject rootObj = new JSONObject();

			rootObj.put("download", downloadMbs);
			rootObj.put("upload", uploadMbs);
			rootObj.put("network_type", connType);
			rootObj.put("ping", pingMs);
			rootObj.put("isp", isp);
			rootObj.put("ip", ip);

			String phoneLatitude = "";
			String phoneLongitude = "";
			
			try
			{
				// Example: "1.500000;2.250000" splits into latitude "1.500000" and longitude
				// "2.250000". The length check skips a lone ";", which would split into an empty
				// array. If the text has no second part, reading parts[1] throws, the catch logs
				// it, and longitude stays empty.
				if (gpsLocation != null)
				{
					if (gpsLocation.contains(";"))
					{
						if (gpsLocation.length() > 1)
						{
							String[] parts = gpsLocation.split(";");
							phoneLatitude = parts[0];
							phoneLongitude = parts[1];
						}
					}
				}
			}
			catch(Exception ex)
			{
				Log.e("SpeedTestResult", "Could not parse GPS coordinates", ex);
			}
			
			rootObj.put("phone_latitude", phoneLatitude);
			rootObj.put("phone_longitude", phoneLongitude);
			rootObj.put("bts_cid", cid);
			rootObj.put("ssid", wifiName);
			rootObj.put("wifi_dbm", wifiSignalDbm);
			rootObj.put("gsm_dbm", gsmSignalDbm);
			rootObj.put("network_operator_name", networkOperator);
			rootObj.put("phone_name", phoneName);
			rootObj.put("os_version", osVersion);
			rootObj.put("sim_id", simId);
			rootObj.put("phone_number", phoneNumber);
			rootObj.put("apk_key", apkKey);
			// apkKey and tmpKey are 0 unless the record came from fromCursor.
			rootObj.put("tmp_key", tmpKey);

			return rootObj.toString();
		}
		catch(Throwable thrown)
		{
			// Any throwable, including the checked JSONException from put, reaches the caller
			// unwrapped even though the method declares none.
			throw sneakyThrow(thrown);
		}
	}

	public void fillFromDevice(Context context, LocationTracker gpsReader)
	{
		// Fills only the fields read from the device state; ip, ping, speeds and isp are left for
		// the caller to set from the test itself.
		date = new Date().getTime();
		connType = NetworkUtils.getConnectionType(context);
		cid = NetworkUtils.getCellId(context);
		networkOperator = NetworkUtils.getOperatorName(context);
		wifiName = NetworkUtils.getWifiName(context);
		wifiSignalDbm = NetworkUtils.getWifiSignal(context);
		gsmSignalDbm = NetworkUtils.getGsmSignal();

		// Reset first so that a reused record with no current fix does not keep an old position.
		gpsLocation = "";

		if (gpsReader != null)
		{
			Location loc = gpsReader.getBestLocation();

			if (loc != null)
			{
				// Locale.US keeps the decimal separator a dot whatever the device locale, so the
				// value always splits cleanly on ";".
				gpsLocation = String.format(Locale.US, "%.6f", loc.getLatitude()) + ";" + String.format(Locale.US, "%.6f", loc.getLongitude());
			}
		}
	}
	
	/**
	 * defaultNullFields must run first, because stripJsonChars calls methods on its argument and
	 * would throw on null.
	 */
	private void sanitizeFields()
	{
		defaultNullFields();

		cleanFields();
	}

	private void defaultNullFields()
	{
		connType = connType == null ? "" : connType;
		isp = isp == null ? "" : isp;
		ip = ip == null ? "" : ip;
		cid = cid == null ? "" : cid;
		wifiName = wifiName == null ? "" : wifiName;
		wifiSignalDbm = wifiSignalDbm == null ? "" : wifiSignalDbm;
		gsmSignalDbm = gsmSignalDbm == null ? "" : gsmSignalDbm;
		networkOperator = networkOperator == null ? "" : networkOperator;
		phoneName = phoneName == null ? "" : phoneName;
		osVersion = osVersion == null ? "" : osVersion;
		simId = simId == null ? "" : simId;
		phoneNumber = phoneNumber == null ? "" : phoneNumber;
	}
	
	private void cleanFields()
	{
		connType = stripJsonChars(connType);
		isp = stripJsonChars(isp);
		ip = stripJsonChars(ip);
		cid = stripJsonChars(cid);
		wifiName = stripJsonChars(wifiName);
		wifiSignalDbm = stripJsonChars(wifiSignalDbm);
		gsmSignalDbm = stripJsonChars(gsmSignalDbm);
		networkOperator = stripJsonChars(networkOperator);
		phoneName = stripJsonChars(phoneName);
		osVersion = stripJsonChars(osVersion);
		simId = stripJsonChars(simId);
		phoneNumber = stripJsonChars(phoneNumber);
	}
	
	/**
	 * Removes quotes, commas, colons, braces and brackets, then trims. For example, " Wi-Fi:
	 * \"Home\" " becomes "Wi-Fi Home".
	 */
	private String stripJsonChars(String val)
	{
		return val.replace("'", "").replace("\"", "").replace(",", "").replace(":", "").replace("{", "").replace("}", "").replace("[", "").replace("]", "").trim();
	}


	/**
	 * Case-insensitive prefix test, so any connection type beginning with "wifi" counts, while
	 * null or empty does not.
	 */
	public boolean isWifi()
	{
		if (connType == null || connType.isEmpty())
		{
			return false;
		}
		
		return connType.toLowerCase().startsWith("wifi");
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// Type erasure leaves the cast to T unchecked at runtime, so the original throwable is
		// thrown as it is. The RuntimeException return type only lets callers write throw
		// sneakyThrow(...).
		throw (T) thrown;
	}
}
