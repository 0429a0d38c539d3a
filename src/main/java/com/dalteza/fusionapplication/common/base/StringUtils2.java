package com.dalteza.fusionapplication.common.base;

/**
 * Final class that declares no members and offers no helpers.
 */
public final class StringUtils2 {}
