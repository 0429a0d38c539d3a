package com.dalteza.fusionapplication.data.model.response.urlredirect;

import com.dalteza.fusionapplication.data.model.BaseResponse;

import json.JsonKey;

public class UrlRedirectResponse extends BaseResponse {
    /**
     * Only this field is added; the rest comes from BaseResponse.
     */
    @JsonKey("webview_url")
    public String webviewUrl;
}
