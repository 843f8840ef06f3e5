/*
 * Holds the user's identity and account flags and persists them through SharedPreferences.
 * loadData reads each value with a default for missing keys, and saveData writes into an editor
 * that the caller commits. The points counter and the pro-in-process flag are stored as Base64
 * text of AES-128 ciphertext rather than plain values, using the key from generateKey. Each
 * field's encrypt and decrypt helpers are a pair and must use the same key and encoding. mPro is
 * neither saved nor loaded, so it is false on every new User.
 */
package com.altevel.naturapps.dataLayer;

import android.content.SharedPreferences;
import android.util.Base64;

import com.altevel.naturapps.utils.AESEncrypter;
import com.altevel.naturapps.utils.SHA1Encrypter;

public class User {
	private static final String USER_ID = "USER-ID";
	private static final String USER_NAME = "USER-NAME";
	private static final String USER_EMAIL = "USER-EMAIL";
	private static final String TAPJOY_POINTS = "TAPJOY-POINTS";
	private static final String IS_PRO_IN_PROCESS = "IS-PRO_IN_PROCESS";
	private static final String IS_LOGGED = "IS-LOGGED";
	private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
	private long mUserID;
	private boolean mPro;
	private String mName;
	private String mEmail;
	private int mTapjoyPoints;
	private boolean mIsLogged;
	private boolean mProInProces;

	public User() {
		// Long.MIN_VALUE marks that there is no user ID; TextHelp checks for the same sentinel
		// before sending an ID.
		mUserID = Long.MIN_VALUE;
		mPro = false;
		mName = "";
		mEmail = "";
		mTapjoyPoints = 0;
		mIsLogged = false;
		mProInProces = false;
	}

	public long getUserID() {
		return mUserID;
	}

	public void setUserID(long userID) {
		mUserID = userID;
	}

	public boolean isPro() {
		return mPro;
	}

	public void setPro(boolean isPro) {
		mPro = isPro;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setEmail(String mail) {
		mEmail = mail;
	}

	public int getTapjoyPoints() {
		return mTapjoyPoints;
	}

	public void setTapjoyPoints(int points) {
		mTapjoyPoints = points;
	}

	public boolean isLogged() {
		return mIsLogged;
	}

	public void setLogged(boolean isLogged) {
		mIsLogged = isLogged;
	}

	public boolean isProInProcess() {
		return mProInProces;
	}

	public void setProInProcess(boolean proInProces) {
		mProInProces = proInProces;
	}

	public void loadData(SharedPreferences sharedPreferences) {
		mUserID = sharedPreferences.getLong(USER_ID, Long.MIN_VALUE);
		mName = sharedPreferences.getString(USER_NAME, "");
		mEmail = sharedPreferences.getString(USER_EMAIL, "");
		// An absent key yields an empty string, which the decrypt helper turns into 0 without
		// calling the cipher.
		mTapjoyPoints = decryptTapjoyPoints(sharedPreferences.getString(
				TAPJOY_POINTS, ""));
		mProInProces = decryptIsProInProcess(sharedPreferences.getString(
				IS_PRO_IN_PROCESS, ""));
		mIsLogged = sharedPreferences.getBoolean(IS_LOGGED, false);
	}

	/**
	 * This method only puts values; the caller's commit, as in DataManager.saveData, is what
	 * stores them.
	 */
	public void saveData(SharedPreferences.Editor editor) {
		editor.putLong(USER_ID, mUserID);
		editor.putString(USER_NAME, mName);
		editor.putString(USER_EMAIL, mEmail);
		editor.putString(TAPJOY_POINTS, encryptTapjoyPoints());
		editor.putString(IS_PRO_IN_PROCESS, encryptIsProInProcess());
		editor.putBoolean(IS_LOGGED, mIsLogged);
	}

	/**
	 * The count is encrypted as its decimal text: 25 becomes the bytes of "25", which are then
	 * encrypted and Base64-encoded without line breaks.
	 */
	private String encryptTapjoyPoints() {
		return Base64.encodeToString(AESEncrypter.AES128EncryptWithKey(
				String.valueOf(mTapjoyPoints).getBytes(), generateKey()),
				Base64.NO_WRAP);
	}

	private int decryptTapjoyPoints(String tapjoyPoints) {
		int intTapjoyPoints = 0;

		if (tapjoyPoints.length() > 0) {
			byte[] decryptedTapjoyPointsArray = Base64.decode(tapjoyPoints,
					Base64.NO_WRAP);

			String stringTapjoyPoints = new String(
					AESEncrypter.AES128DecryptWithKey(
							decryptedTapjoyPointsArray, generateKey()));

			// This throws NumberFormatException if the decrypted text is not a decimal integer.
			intTapjoyPoints = Integer.parseInt(stringTapjoyPoints);
		}

		return intTapjoyPoints;
	}

	private String encryptIsProInProcess() {
		return Base64.encodeToString(AESEncrypter.AES128EncryptWithKey(
				String.valueOf(mProInProces).getBytes(), generateKey()),
				Base64.NO_WRAP);
	}

	private boolean decryptIsProInProcess(String isProInProcess) {
		boolean intProInProcess = false;

		if (isProInProcess.length() > 0) {
			byte[] decryptedTapjoyPointsArray = Base64.decode(isProInProcess,
					Base64.NO_WRAP);

			String stringProInProcess = new String(
					AESEncrypter.AES128DecryptWithKey(
							decryptedTapjoyPointsArray, generateKey()));

			// parseBoolean returns true only for the text "true", ignoring case, so any other
			// decrypted text yields false.
			intProInProcess = Boolean.parseBoolean(stringProInProcess);
		}

		return intProInProcess;
	}

	// AES-128 key: first 16 bytes of the SHA-1 of AES_KEY
	private byte[] generateKey() {
		byte[] sha1 = SHA1Encrypter.SHA1Encrypt(AES_KEY.getBytes());
		byte[] key = new byte[16];

		// SHA-1 output is 20 bytes, so indexes 0 to 15 are always in range.
		for (int i = 0; i < key.length; i += 1) {
			key[i] = sha1[i];
		}

		return key;
	}
}
