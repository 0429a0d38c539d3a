/*
 * Empty final class with no fields or methods.
 */
package com.dalteza.fusionapplication.data;

public final class PlaceholderB {
}
