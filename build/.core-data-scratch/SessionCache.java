package com.dalteza.fusionapplication.common.base;
public class SessionCache { public String getToken() { return null; } }
