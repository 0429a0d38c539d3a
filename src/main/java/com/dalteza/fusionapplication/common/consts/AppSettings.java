package com.dalteza.fusionapplication.common.consts;

/**
 * AppConsts copies serverUrl and appVersion once at class load.
 */
public class AppSettings{

    /**
     * The system property app.serverUrl (ending in "/") points the app at another host backend,
     * such as the stand-in one on this machine.
     */
    public static String serverUrl = System.getProperty("app.serverUrl", AppConsts.SERVER_URLS.EU.getKey());
    public static String appVersion = "29";
    public static AppConsts.CLIENT selectedClient = AppConsts.CLIENT.BCN_FIRA;
    public static boolean debugEnabled = false;
    public static String sessionToken = "";


}
