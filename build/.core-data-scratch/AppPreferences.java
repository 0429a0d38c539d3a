package com.dalteza.fusionapplication.common.base;
public class AppPreferences { public AppPreferences(android.content.Context c) {} public boolean isHttpMonitoring() { return false; } }
