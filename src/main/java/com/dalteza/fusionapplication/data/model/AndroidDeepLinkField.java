package com.dalteza.fusionapplication.data.model;

import dh.c_2;

import java.io.Serializable;

/**
 * Serializable, so instances can be stored whole in a Bundle or Intent.
 */
public class AndroidDeepLinkField implements Serializable {
    @c_2("android_url")
    public String androidUrl;

    @c_2("android_schema")
    public String androidSchema;
}
