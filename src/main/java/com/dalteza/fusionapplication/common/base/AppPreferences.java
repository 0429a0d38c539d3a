/*
 * Keeps the app's local state in several named SharedPreferences files and one
 * EncryptedSharedPreferences file, all opened through the application context. Objects and some
 * flags are stored as Gson JSON strings and read back by getValue or getValueOfType, which give
 * null for an absent, empty or unparsable string; other flags are stored as native booleans. A key
 * has to be read in the form it was written, because getString on a boolean entry throws
 * ClassCastException. Secure entries go through getEncryptedPrefs, whose GeneralSecurityException
 * or IOException is logged and swallowed, so reads then yield null or false and writes are lost.
 */
package com.dalteza.fusionapplication.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.dalteza.fusionapplication.data.model.AuthModel;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.ThemeModelResponseData;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.data.model.response.AppConfiguration;
import com.dalteza.fusionapplication.data.policy.Policies;
import com.dalteza.fusionapplication.externalrequest.NotificationStoreWrapper;
import com.dalteza.fusionapplication.feature.auth.AuthManager;
import com.dalteza.fusionapplication.feature.hid.settings.HidSettings;
import com.dalteza.fusionapplication.feature.dallanex.DallanexUserModel;
import com.dalteza.fusionapplication.feature.dallanex.DallanexUtils;
import com.dalteza.fusionapplication.feature.menu.MenuModel;
import com.dalteza.fusionapplication.utility.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;
import com.dalteza.fusionapplication.data.model.ThemeModel;

/**
 * AppPreferences manages all kinds of values stored locally.
 */
public class AppPreferences {
    /**
     * Application context rather than the caller's, so a long-lived instance does not hold on to
     * an Activity.
     */
    private final Context appContext;

    public AppPreferences(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Reads the string at keyName, using defaultValue when the key is absent, and parses it with
     * Gson into classOfT. The default is parsed exactly like a stored value, so it is JSON text,
     * not a ready result: a default of "" ends up as null. Parse errors are logged and give null,
     * but the getString call sits outside the try, so a ClassCastException from a key stored as a
     * native boolean reaches the caller. Example: the stored string true read as Boolean.class
     * gives Boolean.TRUE.
     */
    @Nullable
    private <T> T getValue(String preferenceName, String keyName, Class<T> classOfT, String defaultValue) {
        SharedPreferences prefs = getPrefs(preferenceName);
        String value = prefs.getString(keyName, defaultValue);

        try {
            return StringUtils.isNotEmpty(value) ? new Gson().fromJson(value, classOfT) : null;
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Same as getValue but takes a reflective Type, which generic targets such as List<MenuModel>
     * need because a Class object cannot carry the element type.
     */
    @Nullable
    private <T> T getValueOfType(String preferenceName, String keyName, Type typeName, String defaultValue) {
        SharedPreferences prefs = getPrefs(preferenceName);
        String value = prefs.getString(keyName, defaultValue);

        try {
            return StringUtils.isNotEmpty(value) ? new Gson().fromJson(value, typeName) : null;
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    /**
     * Serialises value with a fresh Gson and stores the JSON text as a string; apply updates the
     * in-memory map at once and writes to disk in the background. A null value is stored as the
     * text null, which getValue parses back to null, so saving null acts as a clear while the key
     * still exists for contains checks.
     */
    private void saveObject(String preferenceName, String keyName, Object value) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new GsonBuilder().create();
        editor.putString(keyName, gson.toJson(value));
        editor.apply();
    }

    /**
     * Native boolean read; pairs only with putBoolean, not with values written by saveObject.
     */
    private boolean getBoolean(String preferenceName, String keyName, boolean defaultValue) {
        return getPrefs(preferenceName).getBoolean(keyName, defaultValue);
    }

    private void putBoolean(String preferenceName, String keyName, boolean flag) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(keyName, flag);
        editor.apply();
    }

    /**
     * The registration flags are native booleans in the general file and read false until their
     * setters store true.
     */
    public boolean isUserInRegistration() {
        return getBoolean("CBRE_GENERAL_EDITOR",
                "USER_IN_REGISTRATION", false);
    }

    public void setUserInRegistration(boolean flag) {
        putBoolean("CBRE_GENERAL_EDITOR",
                "USER_IN_REGISTRATION", flag);
    }

    public boolean isLastStepOfRegistration() {
        return getBoolean("CBRE_GENERAL_EDITOR",
                "IS_LAST_STEP_OF_REGISTRATION", false);
    }

    public void setLastStepOfRegistration(boolean flag) {
        putBoolean("CBRE_GENERAL_EDITOR",
                "IS_LAST_STEP_OF_REGISTRATION", flag);
    }

    public boolean isRegistrationDynamicLinkStatus() {
        return getBoolean("CBRE_GENERAL_EDITOR",
                "REGISTRATION_DYNAMIC_LINK_STATUS", false);
    }

    public void setRegistrationDynamicLinkStatus(boolean status) {
        putBoolean("CBRE_GENERAL_EDITOR",
                "REGISTRATION_DYNAMIC_LINK_STATUS", status);
    }

    /**
     * Reads a flag stored as JSON by putFlag or putGeneralFlag; gives null, not false, when the
     * key was never written, so callers can tell unset from false.
     */
    public Boolean getBooleanValue(String key) {
        return getValue("CBRE_GENERAL_EDITOR", key, Boolean.class, null);
    }

    public void putFlag(String key, boolean value) {
        putGeneralObject(key, value);
    }

    /**
     * Stores the same JSON boolean as putFlag; only the argument order differs.
     */
    public void putGeneralFlag(boolean mandatory, String key) {
        putGeneralObject(key, mandatory);
    }

    /**
     * Gives null when the key is absent or the encrypted file cannot be opened.
     */
    public String getSecureValue(String key) {
        return getSecureString(key);
    }

    public String getClientId() {
        return getSecureString("clientId");
    }

    public void setClientId(String clientId) {
        putSecureString("clientId", clientId);
    }

    /**
     * Reads true until a false value is stored.
     */
    public boolean isProxyAutoScanning() {
        return getGeneralBoolean("PROXY_AUTO_SCANNING", true);
    }

    public void setProxyAutoScanning(boolean proxyAutoScanning) {
        putGeneralBoolean("PROXY_AUTO_SCANNING", proxyAutoScanning);
    }

    public NotificationStoreWrapper getNotifications() {
        return getGeneralValue("NOTIFICATIONS_KEY", NotificationStoreWrapper.class, null);
    }

    public void saveNotifications(NotificationStoreWrapper notifications) {
        putGeneralObject("NOTIFICATIONS_KEY", notifications);
    }

    public void setCategoryWarningShown() {
        putGeneralBoolean("CATEGORY_WARNING", true);
    }

    public boolean isCategoryWarningShown() {
        return getGeneralBoolean("CATEGORY_WARNING", false);
    }

    /**
     * The list is encoded twice: saveAppConfigurations turns it into JSON text and
     * putGeneralObject encodes that text again as a JSON string. Reading undoes one layer with
     * String.class and the second with the list type. With nothing stored the unwrapped value is
     * null and Gson returns null for it, so callers get null rather than an empty list.
     */
    public ArrayList<AppConfiguration> getAppConfigurations() {
        Type type = new TypeToken<ArrayList<AppConfiguration>>() {
        }.getType();

        String jsonArray = getGeneralValue("CONFIG_ALL", String.class, "");

        return new Gson().fromJson(jsonArray, type);
    }

    /**
     * Example: a one-element list becomes [{...}] and is then stored as the quoted string
     * "[{...}]" with its inner quotes escaped.
     */
    public void saveAppConfigurations(ArrayList<AppConfiguration> configurations) {
        String jsonArray = new Gson().toJson(configurations);
        putGeneralObject("CONFIG_ALL", jsonArray);
    }

    /**
     * Null until saveAppConfiguration has run; hasConfiguration relies on that.
     */
    @Nullable
    public AppConfiguration getConfiguration() {
        return getGeneralValue("CONFIG", AppConfiguration.class, null);
    }

    public void saveAppConfiguration(AppConfiguration configuration) {
        putGeneralObject("CONFIG", configuration);
    }

    /**
     * Keyed by the simple class name, so renaming Policies changes the key and earlier data is no
     * longer found; the same holds for every other key built from a class name here.
     */
    public Policies getPolicies() {
        return getGeneralValue(Policies.class.getSimpleName(), Policies.class, null);
    }

    public void savePolicies(Policies policies) {
        putGeneralObject(Policies.class.getSimpleName(), policies);
    }

    public HidSettings getHidSettings() {
        return getGeneralValue(HidSettings.class.getSimpleName(), HidSettings.class, null);
    }

    public void saveHidSettings(HidSettings settings) {
        putGeneralObject(HidSettings.class.getSimpleName(), settings);
    }

    /**
     * Removes one key from the general file, whichever form it was written in.
     */
    public void removeGeneralKey(String key) {
        getPrefs("CBRE_GENERAL_EDITOR").edit().remove(key).apply();
    }

    public void setTsrIntegration(String tsrIntegration) {
        putGeneralObject("tsr_integration", tsrIntegration);
    }

    /**
     * Gives null rather than "" when unset, since the "" default is parsed like a stored value.
     */
    public String getTsrIntegration() {
        return getGeneralValue("tsr_integration", String.class, "");
    }

    public void setSoftUpdate(String min_sdk) {
        putGeneralObject("soft_update", min_sdk);
    }

    /**
     * Also null when unset, for the same reason as getTsrIntegration.
     */
    public String getSoftUpdate() {
        return getGeneralValue("soft_update", String.class, "");
    }

    public boolean isTenancyPin() {
        return getGeneralBoolean("TENANCY_PIN", false);
    }

    public void setTenancyPin(boolean flag) {
        putGeneralBoolean("TENANCY_PIN", flag);
    }

    public boolean hasConfiguration() {
        return getConfiguration() != null;
    }

    /**
     * Stores the raw response and marks it as not adjusted, so the next getThemeModel parses it
     * plainly and builds the style sheet with isThemeAdjusted false. Passing null stores the text
     * null, which later sends getThemeModel to its fallback branch.
     */
    void saveTheme(ThemeModelResponseData data) {
        saveObject("THEME_EDITOR", MODEL, data);
        putBoolean("THEME_EDITOR", THEME_ADJUSTED, false);
    }

    ThemeModel getThemeModel() {
        // A missing flag counts as adjusted, which is the case when nothing was ever saved or
        // after clearAll emptied THEME_EDITOR.
        boolean isThemeAdjusted = getBoolean("THEME_EDITOR", THEME_ADJUSTED, true);
        // Null when no theme was saved; Gson then returns null and the fallback branch below runs.
        String jThemeData = getPrefs("THEME_EDITOR").getString(MODEL, null);
        GsonBuilder gsonBuilder = new GsonBuilder();
        if (isThemeAdjusted) {
            // Integers of a not yet adjusted theme are written as strings
            gsonBuilder.registerTypeAdapter(Integer.class, (JsonSerializer<Integer>) (src, typeOfSrc, context) -> new JsonPrimitive(String.valueOf(src)));
        }
        ThemeModelResponseData savedData = gsonBuilder.create()
                .fromJson(jThemeData, ThemeModelResponseData.class);
        ThemeModel themeModel;
        // Builds the style sheet from an empty response object, passing on the same adjusted flag.
        if (savedData == null) {
            themeModel = new ThemeModelResponseData().toStyleSheet(appContext, isThemeAdjusted);
        } else {
            if (isThemeAdjusted) {
                // Footer images are parsed again from the raw JSON only for an adjusted theme.
                savedData.parseFooterImages(jThemeData);
            }
            themeModel = savedData.toStyleSheet(appContext, isThemeAdjusted);
        }
        return themeModel;
    }

    /**
     * Removes only the encrypted copy of the user; the plain UserProfile file is emptied by
     * clearUserProfile.
     */
    void removeUserProfile() {
        removeSecure(UserModel.class.getSimpleName());
    }

    /**
     * commit writes synchronously, so the profile file is empty on disk before this returns; the
     * annotation silences the lint hint that prefers apply.
     */
    @SuppressLint("ApplySharedPref")
    public void clearUserProfile() {
        getPrefs("UserProfile").edit().clear().commit();
    }

    /**
     * Checks only that the key exists in the plain file, so a profile saved as null still counts.
     */
    public boolean hasUserProfile() {
        SharedPreferences prefs = appContext.getSharedPreferences("UserProfile", Context.MODE_PRIVATE);
        return prefs != null && prefs.contains(UserModel.class.getSimpleName());
    }

    public void saveUserProfile(UserModel userModel) {
        saveObject("UserProfile", UserModel.class.getSimpleName(), userModel);
    }

    public UserModel getUserProfile() {
        return getValue("UserProfile", UserModel.class.getSimpleName(), UserModel.class, null);
    }

    void saveMenu(List<MenuModel> menuItems) {
        saveObject("APP_MENU_DATA", "APP_MENU_DATA", menuItems);
    }

    /**
     * TypeToken keeps the element type that erasure would lose; the result is null when no menu
     * was saved or it was saved as null.
     */
    List<MenuModel> getMenu() {
        Type type = new TypeToken<List<MenuModel>>() {
        }.getType();
        return getValueOfType("APP_MENU_DATA", "APP_MENU_DATA", type, null);
    }

    /**
     * The UUID has a file of its own that clearAll does not clear, so it lasts across clearAll
     * calls.
     */
    public void saveAppUuid(String uuid) {
        saveObject("app_uuid", "uuid", uuid);
    }

    /**
     * Gives "" instead of null when unset, which getOrCreateUuid checks to decide whether to make
     * one.
     */
    public String getAppUuid() {
        String uuid = getValue("app_uuid", "uuid", String.class, null);
        return uuid == null ? "" : uuid;
    }

    /**
     * Empties each listed file with apply; app_uuid and the encrypted file are not among them, and
     * clearSecure handles the encrypted one.
     */
    public void clearAll() {
        getPrefs("CBRE_GENERAL_EDITOR").edit().clear().apply();
        getPrefs("BUILDING_EDITOR").edit().clear().apply();
        getPrefs("THEME_EDITOR").edit().clear().apply();
        getPrefs("UserProfile").edit().clear().apply();
        getPrefs("AUTH_EDITOR").edit().clear().apply();
        getPrefs("APP_MENU_DATA").edit().clear().apply();
        getPrefs("CardPreferences").edit().clear().apply();
        getPrefs("GallagherPreferences").edit().clear().apply();
        getPrefs("TipsPreferences").edit().clear().apply();
    }

    /**
     * If the encrypted file cannot be opened, the failure is logged and nothing is cleared.
     */
    public void clearSecure() {
        try {
            SharedPreferences prefs = getEncryptedPrefs();
            prefs.edit().clear().apply();
        } catch (GeneralSecurityException | IOException e) {
            Timber.e(e);
        }
    }

    void saveAuth(AuthModel authModel) {
        saveObject("AUTH_EDITOR", AuthModel.class.getSimpleName(), authModel);
    }

    public AuthModel getAuth() {
        return getValue("AUTH_EDITOR", AuthModel.class.getSimpleName(), AuthModel.class, null);
    }

    /**
     * The provider string itself is the key in the general file, so it shares that key space with
     * every other general entry and must not match keys such as CONFIG.
     */
    public void saveProviderProfile(String provider, AuthManager.ProviderProfile profile) {
        putGeneralObject(provider, profile);
    }

    /**
     * Null when no profile is stored for that provider.
     */
    public AuthManager.ProviderProfile getProviderProfile(String provider) {
        return getGeneralValue(provider, AuthManager.ProviderProfile.class, null);
    }

    /** Forgets the provider's profile (on logout). */
    public void removeProviderProfile(String provider) {
        removeGeneralKey(provider);
    }

    public void saveSecureString(String key, String value) {
        putSecureString(key, value);
    }

    public void removeSecureKey(String key) {
        removeSecure(key);
    }

    BuildingDataModel getBuildingData() {
        return getValue("BUILDING_EDITOR", BuildingDataModel.class.getSimpleName(), BuildingDataModel.class, null);
    }

    void saveBuildingData(BuildingDataModel buildingDataModel) {
        saveObject("BUILDING_EDITOR", BuildingDataModel.class.getSimpleName(), buildingDataModel);
    }

    /**
     * Stored as JSON, so the id abc is kept as the quoted text "abc" and getCardId parses it back;
     * null when unset.
     */
    public void saveCardId(String cardId) {
        saveObject("CardPreferences", "cardid", cardId);
    }

    public String getCardId() {
        return getValue("CardPreferences", "cardid", String.class, null);
    }

    /**
     * Only an explicitly stored false disables auto access; an absent or unparsable value counts
     * as true.
     */
    public boolean isGallagherAutoAccess() {
        Boolean autoAccess = getValue("GallagherPreferences", "GALLAGHER_AUTO_ACCESS", Boolean.class, null);
        return autoAccess == null || autoAccess;
    }

    public void setGallagherNfc(boolean enable) {
        saveObject("GallagherPreferences", "GALLAGHER_NFC", enable);
    }

    /**
     * Same default-true rule as isGallagherAutoAccess.
     */
    public boolean isGallagherNfc() {
        Boolean enable = getValue("GallagherPreferences", "GALLAGHER_NFC", Boolean.class, null);
        return enable == null || enable;
    }

    public void setGallagherBleBg(int flag) {
        saveObject("GallagherPreferences", "GALLAGHER_BLE_BG", flag);
    }

    /**
     * Gives 0 when unset or unparsable; getGallagherBleSensitivity applies the same rule to its
     * double.
     */
    public int getGallagherBleBg() {
        Integer flag = getValue("GallagherPreferences", "GALLAGHER_BLE_BG", Integer.class, null);
        return flag == null ? 0 : flag;
    }

    public void setGallagherBleSensitivity(double flag) {
        saveObject("GallagherPreferences", "GALLAGHER_BLE_SENSITIVITY", flag);
    }

    public double getGallagherBleSensitivity() {
        Double flag = getValue("GallagherPreferences", "GALLAGHER_BLE_SENSITIVITY", Double.class, null);
        return flag == null ? 0 : flag;
    }

    public void saveComfyTabPosition(int position) {
        putGeneralObject("COMFY_TAB_POSITION_KEY", position);
    }

    /**
     * Null until a position has been saved.
     */
    public Integer getComfyTabPosition() {
        return getGeneralValue("COMFY_TAB_POSITION_KEY", Integer.class, null);
    }

    /**
     * Each tip key is a native boolean in TipsPreferences, so clearAll resets every tip to not
     * shown.
     */
    public void setTipShown(String key) {
        putBoolean("TipsPreferences", key, true);
    }

    public boolean isTipShown(String key) {
        return getBoolean("TipsPreferences", key, false);
    }

    /**
     * Pairs with putFlag: putFlag(key, false) stores false and gives false here, while an
     * unwritten key gives true.
     */
    public boolean getFlagDefaultTrue(String key) {
        Boolean ret = getGeneralValue(key, Boolean.class, null);
        return ret == null || ret;
    }

    /**
     * Native boolean read from the general file; the counterpart of putGeneralBoolean.
     */
    private boolean getGeneralBoolean(String key, boolean defaultValue) {
        return appContext.getSharedPreferences("CBRE_GENERAL_EDITOR",
                Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    @Nullable
    private <T> T getGeneralValue(String key, Class<T> classOfT, String defaultVal) {
        return getValue("CBRE_GENERAL_EDITOR", key, classOfT, defaultVal);
    }

    /**
     * Each name maps to its own private preferences file, and the platform hands back the same
     * instance for the same name.
     */
    private SharedPreferences getPrefs(String key) {
        return appContext.getSharedPreferences(key, Context.MODE_PRIVATE);
    }

    private void putGeneralBoolean(String key, boolean b) {
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("CBRE_GENERAL_EDITOR", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, b);
        editor.apply();
    }

    private void putGeneralObject(String key, Object value) {
        saveObject("CBRE_GENERAL_EDITOR", key, value);
    }

    /**
     * A failure to open the encrypted file is logged and the value is not written; the caller gets
     * no signal.
     */
    private void putSecureString(String key, String value) {
        try {
            SharedPreferences prefs = getEncryptedPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(key, value);
            editor.apply();
        } catch (GeneralSecurityException | IOException e) {
            Timber.e(e);
        }
    }

    private void removeSecure(String key) {
        try {
            SharedPreferences prefs = getEncryptedPrefs();
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(key);
            editor.apply();
        } catch (GeneralSecurityException | IOException e) {
            Timber.e(e);
        }
    }

    /**
     * Null when the key is absent or the encrypted file cannot be opened.
     */
    private String getSecureString(String key) {
        String val = null;
        try {
            SharedPreferences prefs = getEncryptedPrefs();
            val = prefs.getString(key, null);
        } catch (GeneralSecurityException | IOException e) {
            Timber.e(e);
        }
        return val;
    }

    /**
     * Catches any Exception, not only the two checked ones, and gives false on failure.
     */
    public boolean containsSecure(String key) {
        boolean val = false;
        try {
            SharedPreferences prefs = getEncryptedPrefs();
            val = prefs.contains(key);
        } catch (Exception e) {
            Timber.e(e);
        }
        return val;
    }

    /**
     * Same null rules as getValue, applied to a string from the encrypted file.
     */
    public <T> T getSecureObject(String key, Class<T> classOfT) {
        String value = getSecureString(key);

        try {
            return StringUtils.isNotEmpty(value) ? new Gson().fromJson(value, classOfT) : null;
        } catch (Exception e) {
            Timber.e(e);
        }

        return null;
    }

    /**
     * Serialises the user to JSON and keeps it in the encrypted file under the simple class name,
     * the key that getSecureUser reads and removeUserProfile removes.
     */
    public void saveSecureUser(UserModel userModel) {
        String userObj = new Gson().toJson(userModel);
        putSecureString(UserModel.class.getSimpleName(), userObj);
    }

    public UserModel getSecureUser() {
        return getSecureObject(UserModel.class.getSimpleName(), UserModel.class);
    }

    /**
     * Builds the master key and opens the encrypted file on every call. Key names are encrypted
     * with deterministic AES256-SIV so that a lookup by name finds the same entry, and values with
     * AES256-GCM.
     */
    private SharedPreferences getEncryptedPrefs() throws GeneralSecurityException, IOException {
        MasterKey.Builder masterKeyBuilder = new MasterKey.Builder(appContext);
        masterKeyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);

        return EncryptedSharedPreferences.create(
                appContext,
                "EncryptedPreferences",
                masterKeyBuilder.build(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    /**
     * Keyed by the nested class's simple name, ResetPinState, in the general file.
     */
    public void saveResetPinState(DallanexUtils.ResetPinState model) {
        putGeneralObject(DallanexUtils.ResetPinState.class.getSimpleName(), model);
    }

    public DallanexUtils.ResetPinState getResetPinState() {
        return getGeneralValue(DallanexUtils.ResetPinState.class.getSimpleName(), DallanexUtils.ResetPinState.class, null);
    }

    public void saveDallanexUser(DallanexUserModel model) {
        putGeneralObject(DallanexUserModel.class.getSimpleName(), model);
    }

    public DallanexUserModel getDallanexUser() {
        return getGeneralValue(DallanexUserModel.class.getSimpleName(), DallanexUserModel.class, null);
    }

    /**
     * Reads false unless a native boolean true is stored under HTTP_MONITORING.
     */
    public boolean isHttpMonitoring() {
        return getGeneralBoolean("HTTP_MONITORING", false);
    }

    /**
     * Key, where resource value for theme is stored.
     */
    private static final String MODEL = "ThemeModel";
    /**
     * Theme flag key: saveTheme sets it false, and a missing entry counts as true.
     */
    private static final String THEME_ADJUSTED = "THEME_ADJUSTED";
}
