/*
 * Extends BaseResponse with one extra field, the URL read from the "webview_url" key.
 */
package com.dalteza.fusionapplication.data.model.response.urlredirect;

import com.dalteza.fusionapplication.data.model.BaseResponse;

import com.google.gson.annotations.SerializedName;

public class UrlRedirectResponse extends BaseResponse {
    @SerializedName("webview_url")
    public String webviewUrl;
}
