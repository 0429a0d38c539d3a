/*
 * Stand-in for the bug-reporting service's OkHttp logger (not served here): it records nothing and
 * passes each request on unchanged.
 */
package com.instabug.library.okhttplogger;

import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Response;

public class InstabugOkhttpInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
