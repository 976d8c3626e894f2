/*
 * Stores the login session and user profile strings in one encrypted SharedPreferences file, with
 * a save and get pair for each key. The constructor opens the file, and every accessor uses the
 * sharedPreferences field, so all of them depend on that opening succeeding. Instances made from
 * any Context open the same named file, so a value saved through one is read by another. saveToken
 * also marks the user logged in, and logout empties the whole file.
 */
package com.wellabex.afg.rose_pay.Class;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class SessionManager {
    /**
     * Name of the file on disk; changing it starts from an empty store.
     */
    private static final String PREF_NAME = "secure_prefs";


    /**
     * These strings are the stored key names; renaming one makes values saved under the old name
     * unreachable.
     */
    private static final String KEY_USER_NAME = "username";
    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    private static final String KEY_CURRENCY_CODE = "currency_code";
    private static final String KEY_CURRENCY_NAME = "currency_name";
    private static final String KEY_NAME_USER = "name";
    private static final String KEY_BELANCE = "belance";
    private static final String KEY_LONE_BELANCE = "lone_belance";
    private static final String KEY_PROFILE_PIC = "profile_pic";
    private static final String KEY_ADDRESS = "addres";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_TYPE = "type";
    private static final String KEY_IS_FINGERS_ACTIVE="is_fingers_active" ;
    private SharedPreferences sharedPreferences;
    public SessionManager(Context context) {
        try {
            // The master key is an AES-256-GCM key held in the Android Keystore.
            MasterKey masterKey = new MasterKey.Builder(context)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();

            // Key names use deterministic AES256_SIV so the same name always encrypts to the same
            // stored entry and lookups work; values use AES256_GCM.
            sharedPreferences = EncryptedSharedPreferences.create(
                    context,
                    PREF_NAME,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            // On failure only the stack trace is printed, and sharedPreferences is left null.
            e.printStackTrace();
        }
    }

    public void saveUserName(String userName) {
        sharedPreferences.edit().putString(KEY_USER_NAME, userName).apply();
    }

    public String getUsername() {
        // Each string getter returns null when the key was never saved or after logout.
        return sharedPreferences.getString(KEY_USER_NAME, null);
    }

    /**
     * Token and logged-in flag go through one editor, so they are applied together; apply updates
     * memory at once and writes to disk in the background.
     */
    public void saveToken(String token) {
        sharedPreferences.edit()
                .putString(KEY_TOKEN, token)
                .putBoolean(KEY_IS_LOGGED_IN, true)
                .apply();
    }

    public String getToken() {
        return sharedPreferences.getString(KEY_TOKEN, null);
    }

    public boolean isLoggedIn() {
        // True only after saveToken has run and before logout; defaults to false.
        return sharedPreferences.getBoolean(KEY_IS_LOGGED_IN, false);
    }
    public boolean isFingersActive() {
        // Defaults to false when never set, and logout resets it along with everything else.
        return sharedPreferences.getBoolean(KEY_IS_FINGERS_ACTIVE, false);
    }

    public void setFingersActive(boolean isActive){
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.putBoolean(KEY_IS_FINGERS_ACTIVE, isActive);
        editor.apply();
    }
    public void saveCurrncy_Code(String currncy_code) {
        sharedPreferences.edit().putString(KEY_CURRENCY_CODE, currncy_code).apply();
    }
    /**
     * Read by both currency sheets and handed to their adapters; null until saveCurrncy_Code runs.
     */
    public String getCurrency_Code() {
        return sharedPreferences.getString(KEY_CURRENCY_CODE, null);
    }
    public void saveCurrncy_Name(String currncy_name) {
        sharedPreferences.edit().putString(KEY_CURRENCY_NAME, currncy_name).apply();
    }
    public String getCurrency_Name() {
        return sharedPreferences.getString(KEY_CURRENCY_NAME, null);
    }

    public void saveNameUser(String nameUser) {
        sharedPreferences.edit().putString(KEY_NAME_USER, nameUser).apply();
    }

    public String getNameUser() {
        return sharedPreferences.getString(KEY_NAME_USER, null);
    }

    /**
     * Balances are kept as the strings given; nothing here parses them.
     */
    public void saveBelance(String belance) {
        sharedPreferences.edit().putString(KEY_BELANCE, belance).apply();
    }

    public String getBelance() {
        return sharedPreferences.getString(KEY_BELANCE, null);
    }

    public void saveLoneBelance(String loneBelance) {
        sharedPreferences.edit().putString(KEY_LONE_BELANCE, loneBelance).apply();
    }

    public String getLoneBelance() {
        return sharedPreferences.getString(KEY_LONE_BELANCE, null);
    }

    public void saveProfile_pic(String profilePic) {
        sharedPreferences.edit().putString(KEY_PROFILE_PIC, profilePic).apply();
    }

    public String getProfile_Pic() {
        return sharedPreferences.getString(KEY_PROFILE_PIC, null);
    }

    public void saveAddres(String addres) {
        sharedPreferences.edit().putString(KEY_ADDRESS, addres).apply();
    }

    public String getAddres() {
        return sharedPreferences.getString(KEY_ADDRESS, null);
    }
    public void savetype(String type) {
        sharedPreferences.edit().putString(KEY_TYPE, type).apply();
    }

    public String getType() {
        return sharedPreferences.getString(KEY_TYPE, null);
    }
    public void savePhone(String phone) {
        sharedPreferences.edit().putString(KEY_PHONE, phone).apply();
    }

    public String getPhone() {
        return sharedPreferences.getString(KEY_PHONE, null);
    }
    public void logout() {
        // clear removes every key in the file, including is_fingers_active and the saved currency,
        // not only the token.
        sharedPreferences.edit().clear().apply();
    }
}
