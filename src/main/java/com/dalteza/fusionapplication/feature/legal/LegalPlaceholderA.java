/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalteza.fusionapplication.feature.legal;

public final class LegalPlaceholderA {
}
