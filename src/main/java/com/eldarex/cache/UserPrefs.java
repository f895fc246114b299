/*
 * Reads and writes app settings through six SharedPreferences handles opened in the constructor,
 * holding login data, current issue state, memory class, device and magazine details, and
 * per-magazine cache keys. Each setter opens a fresh editor, writes one or a few keys and commits
 * synchronously, and the boolean setters return true whatever commit reports. Getters return fixed
 * defaults such as "Guest", "0", "NONE" or AppConstants.statusNone when a key is absent. getUserId
 * ties the login file to generateDeviceId, which derives and stores a hashed device ID on first
 * use.
 */
package com.eldarex.cache;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UserPrefs {

	Context context;

	/**
	 * Editors are kept in fields but each setter replaces them with a new edit() before writing,
	 * so no pending change carries over between calls.
	 */
	SharedPreferences.Editor editor;
	SharedPreferences.Editor issueEditor;
	SharedPreferences.Editor gridEditor;
	SharedPreferences.Editor cacheEditor;

	SharedPreferences loginPrefs;
	SharedPreferences issuePrefs;
	SharedPreferences gridPrefs;
	SharedPreferences settingsPrefs;
	SharedPreferences devicePrefs;

	SharedPreferences cachePrefs;

	/**
	 * Each handle is opened in private mode under a file name taken from
	 * AppConstants.preferenceKeys.
	 */
	public UserPrefs(Context ctx) {

		context = ctx;
		loginPrefs = context.getSharedPreferences(AppConstants.preferenceKeys.sharedPreferenceName, Context.MODE_PRIVATE);
		issuePrefs = context.getSharedPreferences(AppConstants.preferenceKeys.variablesKey, Context.MODE_PRIVATE);
		gridPrefs = context.getSharedPreferences(AppConstants.preferenceKeys.memoryKey, Context.MODE_PRIVATE);
		settingsPrefs = context.getSharedPreferences(AppConstants.preferenceKeys.magazineTimeKey, Context.MODE_PRIVATE);
		devicePrefs = context.getSharedPreferences(AppConstants.preferenceKeys.magazineDetailsKey, Context.MODE_PRIVATE);
		cachePrefs = context.getSharedPreferences(AppConstants.preferenceKeys.issuesTimeKey, Context.MODE_PRIVATE);

	}	

	public boolean setFeedbackToken(String token) {	
		editor = devicePrefs.edit();
		editor.putString(AppConstants.preferenceKeys.deviceTokenKey, token);
		editor.commit();
		return true;		
	}
	public String getFeedbackToken() {
		String token = devicePrefs.getString(AppConstants.preferenceKeys.deviceTokenKey, AppConstants.statusNone);
		return token;
	}

	public boolean setMemoryClass(int memoryClass) {

		gridEditor = gridPrefs.edit();
		gridEditor.putInt(AppConstants.preferenceKeys.memoryValueKey, memoryClass);
		gridEditor.commit();

		return true;
	}

	public int getMemoryClass() {		
		// 0 when no memory class has been stored.
		int page = gridPrefs.getInt(AppConstants.preferenceKeys.memoryValueKey, 0);
		return page ;
	}

	public String getSessionCode() {
		// The session code lives in the login file under readerBookmarkListPageKey; "0" means none
		// stored.
		String code = loginPrefs.getString(AppConstants.preferenceKeys.readerBookmarkListPageKey, "0");
		return code;
	}

	public boolean setMagazineId(String magazineId) {	
		editor = devicePrefs.edit();
		editor.putString(AppConstants.preferenceKeys.magazineIdKey, magazineId);
		editor.commit();
		return true;		
	}

	public boolean saveCredentials(String username,String password) {
		editor = loginPrefs.edit();
		editor.putString(AppConstants.preferenceKeys.userNameKey, username);
		editor.putString(AppConstants.preferenceKeys.passwordKey, password);
		editor.commit();
		return true;
	}

	/**
	 * Logging out writes the "Guest" placeholder to both keys rather than removing them, which is
	 * what isLoggedIn and getUsername test for.
	 */
	public boolean clearCredentials() {
		editor = loginPrefs.edit();
		editor.putString(AppConstants.preferenceKeys.userNameKey, "Guest");
		editor.putString(AppConstants.preferenceKeys.passwordKey, "Guest");
		editor.commit();
		return true;
	}

	public String getUsername() {
		// The "Guest" placeholder, stored or default, is turned into an empty string; getPassword
		// does not do this and returns "Guest" as is.
		String username = loginPrefs.getString(AppConstants.preferenceKeys.userNameKey, "Guest");	
		if(username.equals("Guest"))
			username = "";
		return username;
	}

	public String getPassword() {
		String password =  loginPrefs.getString(AppConstants.preferenceKeys.passwordKey, "Guest");
		return password;
	}

	public boolean isLoggedIn() 
	{
		String username = loginPrefs.getString(AppConstants.preferenceKeys.userNameKey, "Guest");
		String password =  loginPrefs.getString(AppConstants.preferenceKeys.passwordKey, "Guest");

		// Logged in when either value differs from "Guest"; after clearCredentials or on a fresh
		// install both match and the result is false.
		if(!username.equals("Guest") || !password.equals("Guest"))			
			return true;
		else
			return false;		
	}

	public boolean setUserId(String userId) {
		editor = loginPrefs.edit();
		editor.putString(AppConstants.preferenceKeys.deviceIdKey, userId);
		editor.commit();
		return true;
	}
	public String getUserId() {
		String userId = loginPrefs.getString(AppConstants.preferenceKeys.deviceIdKey, "Guest");	

		// A missing ID or one equal to "Guest" triggers generation, which stores a new ID; the
		// value is then read back from preferences.
		if(userId.equals("Guest") )
			generateDeviceId();

		userId = loginPrefs.getString(AppConstants.preferenceKeys.deviceIdKey, "Guest");
		return userId;
	}

	public boolean setIssueId(String issueName) 
	{
		issueEditor = issuePrefs.edit();
		issueEditor.putString(AppConstants.preferenceKeys.currentIssueIdKey, issueName);
		issueEditor.commit();
		return true; 
	} 
	public boolean setIssueTitle(String issueTitle) 
	{
		issueEditor = issuePrefs.edit();
		issueEditor.putString(AppConstants.preferenceKeys.selectedYearKey, issueTitle);
		issueEditor.commit();
		return true; 
	}
	/**
	 * The magazine ID is the preference key, so getCacheValue must be called with that same
	 * magazine ID to read the value back.
	 */
	public boolean setCacheKey(String magazineId, String cacheKey) 
	{
		cacheEditor = cachePrefs.edit();
		cacheEditor.putString(magazineId, cacheKey);
		cacheEditor.commit();
		return true; 
	}

	public String getCacheValue(String cacheKey) 
	{
		// Returns "0" when nothing is stored for this key.
		return cachePrefs.getString(cacheKey, "0");
	}
	public String getIssueId() {

		String issueId = issuePrefs.getString(AppConstants.preferenceKeys.currentIssueIdKey, "NONE");		
		return issueId;
	}
	public String getIssueTitle() {

		String issueTitle = issuePrefs.getString(AppConstants.preferenceKeys.selectedYearKey, "NONE");		
		return issueTitle;
	}

	public boolean setReaderState(String readerState) 
	{
		issueEditor = issuePrefs.edit();
		issueEditor.putString(AppConstants.preferenceKeys.decryptIssueIdKey, readerState);
		issueEditor.commit();
		return true;		 
	} 

	// Builds an ID from device identifiers, hashes it with MD5 and stores it as the user ID
	@SuppressLint("DefaultLocale")
	public void generateDeviceId() {

		@SuppressLint("MissingPermission") TelephonyManager tm = (TelephonyManager)context.getApplicationContext().getApplicationContext().
				getSystemService(Context.TELEPHONY_SERVICE);

		final String androidId, wifiMac, bluetoothMac;
		// Starts the ID with the telephony device ID; the pieces below are appended to it in a
		// fixed order.
		@SuppressLint({ "NewApi", "MissingPermission" }) String deviceID= tm.getDeviceId();
		String m_deviceID = null ;

		// Each Build string contributes only its length modulo 10, e.g. a 7-character MODEL adds
		// the digit 7 and a 12-character one adds 2.
		m_deviceID = "35" +
				Build.BOARD.length()%10+ Build.BRAND.length()%10 + 
				Build.CPU_ABI.length()%10 + Build.DEVICE.length()%10 + 
				Build.DISPLAY.length()%10 + Build.HOST.length()%10 + 
				Build.ID.length()%10 + Build.MANUFACTURER.length()%10 + 
				Build.MODEL.length()%10 + Build.PRODUCT.length()%10 + 
				Build.TAGS.length()%10 + Build.TYPE.length()%10 + 
				Build.USER.length()%10 ; //13 digits

		androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifiMac=wm.getConnectionInfo().getMacAddress();

		BluetoothAdapter bAdapter = BluetoothAdapter.getDefaultAdapter();
		// Devices without a Bluetooth adapter contribute null, which string concatenation appends
		// as the text "null".
		bluetoothMac = bAdapter == null ? null : bAdapter.getAddress();

		// Order matters: telephony ID, Build digits, ANDROID_ID, Wi-Fi MAC, Bluetooth MAC;
		// reordering would change the hash and so the ID any later generation stores.
		deviceID += m_deviceID;
		deviceID += androidId;
		deviceID += wifiMac;
		deviceID += bluetoothMac;

		MessageDigest m=null;

		try {
			m = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The MD5 digest is 16 bytes, giving a 32-character hex string below.
		m.update(deviceID.getBytes(),0,deviceID.length());

		byte p_md5Data[] = m.digest();
		String m_szUnqID = new String();

		for (int i=0; i<p_md5Data.length ;i++)
		{
			// Masking with 0xFF turns a negative byte into 0..255; for example byte -5 becomes 251
			// and prints as "fb".
			int b =  (0xFF & p_md5Data[i]);
			// Values up to 15 get a leading zero so every byte takes two hex digits: 10 becomes
			// "0a", not "a".
			if (b <= 0xF)
				m_szUnqID+="0";
			m_szUnqID+=Integer.toHexString(b); 
		}

		// Stored uppercase through setUserId, so later getUserId calls return this value without
		// regenerating.
		setUserId(m_szUnqID.toUpperCase());		
	}

	public void setSessionCode(String token) {

		editor = loginPrefs.edit();
		editor.putString(AppConstants.preferenceKeys.readerBookmarkListPageKey, token);
		editor.commit();
	}

	/**
	 * Turning remember-me off also removes the stored Facebook email in the same commit.
	 */
	public void setRememberMe(boolean value) {

		editor = loginPrefs.edit();
		editor.putBoolean(AppConstants.preferenceKeys.facebookStatusKey, value);
		if(!value)
			editor.remove(AppConstants.preferenceKeys.facebookEmailKey);
		editor.commit();
	}

	public boolean isRememberMe() {

		boolean value = loginPrefs.getBoolean(AppConstants.preferenceKeys.facebookStatusKey, false);
		return value;
	}

	public void setFacebookEmail(String email) {

		editor = loginPrefs.edit();
		editor.putString(AppConstants.preferenceKeys.facebookEmailKey, email);
		editor.commit();
	}
	public String getFacebookEmail() {

		return loginPrefs.getString(AppConstants.preferenceKeys.facebookEmailKey, "");
	}

	/**
	 * Bookmarks are stored as one string in the login file under downloadingIssueCoverKey;
	 * getBookmarks returns "0" when absent.
	 */
	public boolean setBookmarks(String bookmarks) 
	{
		editor = loginPrefs.edit();
		editor.putString(AppConstants.preferenceKeys.downloadingIssueCoverKey, bookmarks);
		editor.commit();
		return true;		 
	}
	public String getBookmarks() {
		String bookmarks = loginPrefs.getString(AppConstants.preferenceKeys.downloadingIssueCoverKey, "0");	
		return bookmarks;
	}

	public String getMagazineId() {
		String token = devicePrefs.getString(AppConstants.preferenceKeys.magazineIdKey, AppConstants.statusNone);
		return token;
	}
	public boolean setCountryCode(String countryCode) {
		editor = devicePrefs.edit();
		editor.putString(AppConstants.preferenceKeys.countryCodeKey, countryCode);
		editor.commit();
		return true;
	}
	public String getMagazineName() {
		return devicePrefs.getString(AppConstants.preferenceKeys.magazineNameKey, "");
	}
	public String getCountryCode() {
		String token = devicePrefs.getString(AppConstants.preferenceKeys.countryCodeKey, AppConstants.statusNone);
		return token;
	}
}
