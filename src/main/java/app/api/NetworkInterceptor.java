/*
 * Passes each request down the chain, then logs its method, URL and response code; a failing call
 * throws before the log line, and the response is returned unchanged.
 */
package app.api;

import app.util2.Logger;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 记录实际发出的请求及其响应码
 */
public class NetworkInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        Logger.d("Http", request.method() + " " + request.url() + " -> " + response.code());
        return response;
    }
}
