/*
 * Reads a set of device and install identifiers once in initialize, caches them in static fields
 * and returns them through getters. The getters return null, or false, until initialize has run.
 * The UUID and the OpenUDID are generated on the first run and kept in shared preferences, so they
 * survive restarts. readDeviceId builds its value from the serial, Android ID, telephony ID and
 * UUID through the getters, so it relies on initialize having filled those fields first.
 */
package com.valtavik.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.valtavik.activities.MainActivity;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;
import java.util.UUID;

public final class UDID {
	private static Random mRandom = new Random();
	private static String mAndroidId;
	private static String mTelephonyId;
	private static String mTelephonyHash;
	private static String mDeviceId;
	private static String mSerial;
	private static String mUUID;
	private static String mMacAddr;
	private static GoogleAID mGoogleAID;
	private static String mOpenUDID;

	public static void initialize(Context context) {
		// Any of the caught failures leaves mGoogleAID null, which makes isGoogleAIDAvailable
		// false and the getters return null and false.
		mGoogleAID = readGoogleAID(context);
		Log.d("GoogleAId:"+mGoogleAID);

		mAndroidId = readAndroidId(context);
		Log.d("AndroidId:"+mAndroidId);

		mOpenUDID = readOpenUDID(context);
		Log.d("OpenUDID:"+mOpenUDID);

		mSerial = readSerial();
		Log.d("SerialId:"+mSerial);

		mUUID = readUUID(context);
		Log.d("UUID:"+mUUID);

		mMacAddr = readMacAddr(context);
		Log.d("MacAddr:"+mMacAddr);

		// Casts the current Unity activity to MainActivity. The telephony-based values are read
		// only when READ_PHONE_STATE is granted; otherwise they become null and an empty hash.
		if(((MainActivity)UnityPlayer.currentActivity).getPermissionManager().checkPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
			mTelephonyId = readTelephonyId(context);
			mTelephonyHash = mTelephonyId == null ? "" : HashGenerator.makeMD5Hash(mTelephonyId);
			// Must come after the serial, Android ID, UUID and telephony ID are stored, because
			// readDeviceId reads them through the getters.
			mDeviceId = readDeviceId();
			Log.d("DeviceId:" + mDeviceId);

			Log.d("TelephonyId:" + mTelephonyId);
		}
		else {
			mTelephonyId = null;
			mTelephonyHash = "";
			mDeviceId = null;
		}

		// Logs the SHA hashes of the app signatures
		Log.d("Begin");
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 
					PackageManager.GET_SIGNATURES);
			// Logs a Base64 SHA-1 digest of each signing certificate between the Begin and End
			// markers; a lookup or digest failure ends this silently.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				Log.d(Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}
		Log.d("End");
	}
	
	private static String readMacAddr(Context context) {
		try {
			WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wifiMan != null) {
				// Strips the colons, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; any exception,
				// such as a null MAC, gives an empty string.
				return wifiMan.getConnectionInfo().getMacAddress().replace(":", "");
			}
		} catch (Exception e) {
			Log.d(e.toString());
		}
		
		return "";
	}

	private static String readAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	private static String readDeviceId() {
		String deviceId = getSerial();
		
		// An empty serial, "unknown", or a serial that upper-cases to a prefix of the listed
		// string (for example "0123" or "0") switches to the Android ID.
		if (TextUtils.isEmpty(deviceId) ||
			    "0123456789ABCDEFG".startsWith(deviceId.toUpperCase()) ||
			    "unknown".equals(deviceId)) {
			deviceId = getAndroidId();
		}

		// An empty Android ID, or one equal to the fixed value, switches to the telephony ID.
		if (TextUtils.isEmpty(deviceId) || deviceId.equals("9774d56d682e549c")) {
			deviceId = getTelephonyId();
		}

		// When every source is empty, the stored UUID is returned unhashed; otherwise the chosen
		// value is passed through HashGenerator.makeMD5Hash.
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = getUUID();
		}
		else {
			deviceId = HashGenerator.makeMD5Hash(deviceId);
		}
		
		return deviceId;
	}

	private static GoogleAID readGoogleAID(Context context) {
		GoogleAID ret = null;

		try {
			AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
			if (adInfo != null) {
				ret = new GoogleAID(adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
			}
		} catch (IllegalStateException ile) {
			Log.e("IllegalStateException");
			ile.printStackTrace();
		} catch (GooglePlayServicesRepairableException gse) {
			Log.e("GooglePlayServicesRepairableException");
			gse.printStackTrace();
		} catch (IOException ioe) {
			Log.e("IOException");
			ioe.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException gse) {
			Log.e("GooglePlayServicesNotAvailableException");
			gse.printStackTrace();
		}

		return ret;
	}

	private static String readUUID(Context context) {
		String ret = null;
		SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

		// A new UUID is made only when none is stored, so it stays the same across launches; apply
		// writes it in the background.
		ret = prefs.getString("UUID", null);
		if (ret == null) {
			ret = UUID.randomUUID().toString();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("UUID", ret);
			editor.apply();
		}

		return ret;
	}

	private static String readTelephonyId(Context context) {
		TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
		return telephonyManager == null ? null : telephonyManager.getDeviceId();
	}

	private static String readSerial() {
		String serial = null;
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			Method get = c.getMethod("get", String.class);
			// Reads the ro.serialno system property through reflection on SystemProperties; invoke
			// ignores the receiver for this static method, and any failure leaves null.
			serial = (String) get.invoke(c, "ro.serialno");
		} catch (Exception ignored) {
		}

		return serial;
	}

	public static String getDeviceId() {
		return mDeviceId;
	}

	public static String getAndroidId() {
		return mAndroidId;
	}

	public static String getTelephonyId() {
		return mTelephonyId;
	}
	
	public static String getTelephonyIdHash() {
		return mTelephonyHash;
	}
	
	public static String getSerial() {
		return mSerial;
	}

	public static String getUUID() {
		return mUUID;
	}

	public static String getMacAddr() {
		return mMacAddr;
	}

	public static String getGoogleAID() {
		return mGoogleAID == null ? null : mGoogleAID.getId();
	}

	public static String getOpenUDID() {
		return mOpenUDID;
	}

	public static boolean isLATEnabled() {
		return mGoogleAID == null ? false : mGoogleAID.isLatEnabled();
	}

	public static boolean isGoogleAIDAvailable() {
		return mGoogleAID != null;
	}

	private static String readOpenUDID(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
		String openUDID = prefs.getString("openudid", null);
		if (openUDID == null) {
			openUDID = generateOpenUDID(context);
			prefs.edit().putString("openudid", openUDID).apply();
		}

		return openUDID;
	}

	private static String generateOpenUDID(Context context) {

		Log.d("Generating OpenUDID");
		String udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		// A null Android ID, the fixed value, or an ID under 15 characters is replaced by 64
		// random bits in hex. BigInteger drops leading zeros, so the result can be shorter than 16
		// digits.
		if (udid == null || udid.equals("9774d56d682e549c") || udid.length() < 15) {
			udid = new BigInteger(64, mRandom).toString(16);
		}

		return udid;
	}

	public static class GoogleAID {
		private String mId;
		private boolean mIsLatEnabled;

		public GoogleAID(String id, boolean isLatEnabled) {
			mId = id;
			mIsLatEnabled = isLatEnabled;
		}

		public String getId() {
			return mId;
		}

		public boolean isLatEnabled() {
			return mIsLatEnabled;
		}

		/**
		 * String concatenation turns a null id into the text "null".
		 */
		public String toString() {
			return mId + "";
		}
	}
}
