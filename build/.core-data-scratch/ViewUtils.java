package com.dalteza.fusionapplication.utility;
public class ViewUtils { public static void logDebug(String tag, String msg) { } }
