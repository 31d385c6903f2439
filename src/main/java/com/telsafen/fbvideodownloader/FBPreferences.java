package com.telsafen.fbvideodownloader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over the private "LEVARE_USER" preference file. One editor is created here and reused,
 * and every put commits synchronously.
 */
public class FBPreferences {

    private SharedPreferences mySharedPreference;
    private SharedPreferences.Editor mySharedEditor;
    private static String LOGIN_STATUS = "LoginStatus";
    private static String GCM_REGISTER_ID = "gcm_id";
    private static String PRODUCT_URL = "product_url";
    private static String CATEGORY_URL = "category_url";
    private static String ARRAY = "array";

    public FBPreferences(Context aContext) {
        // The application context is used so this object holds no short-lived context.
        mySharedPreference = aContext.getApplicationContext().getSharedPreferences("LEVARE_USER", Context.MODE_PRIVATE);
        mySharedEditor = mySharedPreference.edit();
    }

    /* To Clear the Preference of the User */
    public void clear() {
        // Removes every key in the file, including those stored under literal names such as
        // "Country_code" and "UserId".
        mySharedEditor.clear();
        mySharedEditor.commit();
    }

    /* To store the login status */
    public void putLoginStatus(Boolean aStatus) {
        mySharedEditor.putBoolean(LOGIN_STATUS, aStatus);
        mySharedEditor.commit();
    }

    /* To return the login status */
    public Boolean getLoginStatus() {
        // Returns false when nothing has been stored.
        return mySharedPreference.getBoolean(LOGIN_STATUS, false);
    }

    /* To store the country code */
    public void putCountryCode(String aStatus) {
        mySharedEditor.putString("Country_code", aStatus);
        mySharedEditor.commit();
    }

    /* To return the country code */
    public String getCountryCode() {
        // Missing string values read as "", so an unset value looks the same as a stored empty
        // one.
        return mySharedPreference.getString("Country_code", "");
    }

    /* To store the id */
    public void putGCMRegisterId(String registrationId) {
        mySharedEditor.putString(GCM_REGISTER_ID, registrationId);
        mySharedEditor.commit();
    }

    /* To return the id */
    public String getGcmRegisterId() {
        return mySharedPreference.getString(GCM_REGISTER_ID, "");
    }

    /* To store the product url */
    public void putProductUrl(String registrationId) {
        mySharedEditor.putString(PRODUCT_URL, registrationId);
        mySharedEditor.commit();
    }

    /* To return the product url */
    public String getProductUrl() {
        return mySharedPreference.getString(PRODUCT_URL, "");
    }

    /* To store the category url */
    public void putCategoryUrl(String registrationId) {
        mySharedEditor.putString(CATEGORY_URL, registrationId);
        mySharedEditor.commit();
    }

    /* To return the category url */
    public String getCategoryUrl() {
        return mySharedPreference.getString(CATEGORY_URL, "");
    }

    /* To store the id */
    public void putUserId(String aId) {
        mySharedEditor.putString("UserId", aId);
        mySharedEditor.commit();
    }

    /* To return the id */
    public String getUserId() {
        return mySharedPreference.getString("UserId", "");
    }

}
