package com.dalteza.fusionapplication.common.base;

/**
 * Final class that declares no members, so it holds no constants.
 */
public final class VisitorConstants {}
