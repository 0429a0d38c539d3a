/*
 * Holds the current session in memory on top of AppPreferences. Getters for menu, auth, building
 * data, theme and user load from preferences while their field is null, and setters update the
 * field and persist at once, so a null field means storage is read again. The pending auth model,
 * home model and initialized flag live only in memory. clearSession resets the persisted parts,
 * while the app UUID survives it.
 */
package com.dalteza.fusionapplication.common.base;

import android.content.Context;

import com.dalteza.fusionapplication.data.model.AuthModel;
import com.dalteza.fusionapplication.data.model.BuildingDataModel;
import com.dalteza.fusionapplication.data.model.ThemeModelResponseData;
import com.dalteza.fusionapplication.data.model.UserModel;
import com.dalteza.fusionapplication.feature.home.model.HomeModel;
import com.dalteza.fusionapplication.feature.menu.MenuModel;

import java.util.List;
import java.util.UUID;

import com.dalteza.fusionapplication.data.model.ThemeModel;

public class SessionCache {
    /**
     * Own AppPreferences instance, created in the constructor from the same context.
     */
    private final AppPreferences preferences;

    private final Context appContext;
    private List<MenuModel> menuItems;
    private AuthModel authModel;
    private AuthModel pendingAuthModel;
    private ThemeModel theme;
    private BuildingDataModel buildingData;
    private UserModel userModel;
    private boolean initialized = false;
    private HomeModel homeModel;

    /**
     * Package-private, so only code in this package creates a session.
     */
    SessionCache(Context context) {
        this.preferences = new AppPreferences(context);
        appContext = context.getApplicationContext();
    }

    private void saveUuid(String uuid) {
        preferences.saveAppUuid(uuid);
    }

    /**
     * Nulls each field and writes null through the setters, so a later getter finds null in
     * storage too instead of reloading the old value. saveTheme(null) leaves the text null with
     * the adjusted flag false, so getTheme then builds the fallback theme with isThemeAdjusted
     * false. The user is removed from both the plain file and the encrypted file; the home model,
     * the UUID and other general keys stay.
     */
    public void clearSession() {
        theme = null;
        preferences.saveTheme(null);
        setBuildingData(null);
        setAuthModel(null);
        setMenuItems(null);
        setPendingAuthModel(null);
        initialized = false;
        userModel = null;
        clearPreferences();
        preferences.removeUserProfile();
    }

    public void clearPreferences() {
        preferences.clearUserProfile();
    }

    /**
     * When storage holds no menu either, the field stays null and every call reads preferences
     * again.
     */
    public List<MenuModel> getMenuItems() {
        if (menuItems == null) {
            menuItems = preferences.getMenu();
        }
        return menuItems;
    }

    /**
     * The first call with no stored UUID makes a random one and saves it; later calls return that
     * value, and clearSession and clearAll leave it in place.
     */
    public String getOrCreateUuid() {
        String uuid = preferences.getAppUuid();
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            saveUuid(uuid);
        }
        return uuid;
    }

    public AuthModel getAuthModel() {
        if (authModel == null) {
            authModel = preferences.getAuth();
        }
        return authModel;
    }

    /**
     * Null is persisted too, as the text null, and reads back as null.
     */
    public void setAuthModel(AuthModel authModel) {
        this.authModel = authModel;
        preferences.saveAuth(authModel);
    }

    public BuildingDataModel getBuildingData() {
        if (buildingData == null) {
            buildingData = preferences.getBuildingData();
        }
        return buildingData;
    }

    public void setBuildingData(BuildingDataModel buildingData) {
        this.buildingData = buildingData;
        preferences.saveBuildingData(buildingData);
    }

    /**
     * Memory only; lost with the process and cleared by clearSession.
     */
    public AuthModel getPendingAuthModel() {
        return pendingAuthModel;
    }

    public void setPendingAuthModel(AuthModel pendingAuthModel) {
        this.pendingAuthModel = pendingAuthModel;
    }

    /**
     * Memory only and left untouched by clearSession.
     */
    public HomeModel getHomeModel() {
        return homeModel;
    }

    public ThemeModel getTheme() {
        if (theme == null) {
            theme = preferences.getThemeModel();
        }
        return theme;
    }

    /**
     * Builds the in-memory style sheet with isThemeAdjusted false, matching the flag saveTheme
     * stores, so a later reload from storage takes the same path.
     */
    public void setTheme(ThemeModelResponseData data) {
        theme = data.toStyleSheet(appContext, false);
        preferences.saveTheme(data);
    }

    /**
     * Prefers the plain profile file, falls back to the encrypted copy, and otherwise returns
     * null, trying storage again on the next call.
     */
    public UserModel getUserModel() {
        if (userModel == null) {
            if (preferences.hasUserProfile()) {
                userModel = preferences.getUserProfile();
            } else if (preferences.containsSecure(UserModel.class.getSimpleName())) {
                userModel = preferences.getSecureUser();
            }
        }
        return userModel;
    }

    /**
     * Checks the encrypted copy, whereas hasUserProfile checks the plain file.
     */
    public boolean hasStoredUserProfile() {
        return preferences.containsSecure(UserModel.class.getSimpleName());
    }

    public boolean hasUserProfile() {
        return preferences.hasUserProfile();
    }

    /**
     * Always writes the encrypted copy but updates the plain file only when it already holds a
     * profile, so this never creates a plain copy.
     */
    public void setUserModel(UserModel model) {
        userModel = model;
        if (preferences.hasUserProfile()) {
            preferences.saveUserProfile(model);
        }
        preferences.saveSecureUser(model);
    }

    /**
     * Memory only; false on each new instance and after clearSession.
     */
    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public void setMenuItems(List<MenuModel> menuItems) {
        this.menuItems = menuItems;
        preferences.saveMenu(menuItems);
    }

    public void setHomeModel(HomeModel homeModel) {
        this.homeModel = homeModel;
    }

    // The screens read the same session under other names; each of these hands on to the member
    // above that holds the value.

    public ThemeModel getThemeModel() {
        return getTheme();
    }

    public ThemeModel currentTheme() {
        return getTheme();
    }

    public ThemeModel getInfo() {
        return getTheme();
    }

    public ThemeModel getColorConfig() {
        return getTheme();
    }

    public ThemeModel getStyle() {
        return getTheme();
    }

    public ThemeModel getUiConfig() {
        return getTheme();
    }

    public ThemeModel getLayoutSettings() {
        return getTheme();
    }

    public void setThemeData(ThemeModelResponseData data) {
        setTheme(data);
    }

    public BuildingDataModel getBuildingDataModel() {
        return getBuildingData();
    }

    public BuildingDataModel getBuildingModel() {
        return getBuildingData();
    }

    public BuildingDataModel getSettings() {
        return getBuildingData();
    }

    public BuildingDataModel getAppSettings() {
        return getBuildingData();
    }

    public BuildingDataModel getAppConfig() {
        return getBuildingData();
    }

    public BuildingDataModel getClientConfig() {
        return getBuildingData();
    }

    public BuildingDataModel getConfig() {
        return getBuildingData();
    }

    public BuildingDataModel getDateSettings() {
        return getBuildingData();
    }

    public BuildingDataModel getLabels() {
        return getBuildingData();
    }

    public UserModel getUser() {
        return getUserModel();
    }

    public UserModel getUserDetails() {
        return getUserModel();
    }

    /** The signed-in user's token, or null before sign-in. */
    public String getToken() {
        // Goes through getUserModel, so the token comes from the plain or the encrypted profile,
        // whichever that method loaded.
        UserModel user = getUserModel();
        return user != null ? user.authToken : null;
    }

    /** The key this installation is known by before and after registration. */
    public String getUserKey() {
        return getOrCreateUuid();
    }

    /**
     * Same value as getUserKey, creating and saving the UUID if none is stored.
     */
    public String getAppUUID() {
        return getOrCreateUuid();
    }

    public AuthModel getAuth() {
        return getAuthModel();
    }

    public List<MenuModel> getMenus() {
        return getMenuItems();
    }

    public List<MenuModel> getMenuList() {
        return getMenuItems();
    }
}
