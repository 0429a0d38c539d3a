package com.dalteza.fusionapplication.common.base;
public class CbreApplication extends android.app.Application { public SessionCache getCbreConfig() { return null; } }
