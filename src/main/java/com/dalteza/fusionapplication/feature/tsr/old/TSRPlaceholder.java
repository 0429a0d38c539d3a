/*
 * Declares an empty final class with no fields or methods.
 */
package com.dalteza.fusionapplication.feature.tsr.old;

public final class TSRPlaceholder
{
}
