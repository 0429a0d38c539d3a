/*
 * Declares an empty final class with no members or behavior.
 */
package com.dalteza.fusionapplication.feature.webview;

public final class WebViewMarker {
}
