/*
 * Adds the stored access token as the Authorization header unless no token is stored or the
 * request already carries that header. The token is read on every request, so a login or logout
 * takes effect on the next call.
 */
package app.api;

import android.text.TextUtils;

import app.util2.PrefUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 登录后给每个请求加上 Authorization 头（保存的 "类型 token"）
 */
public class RequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = PrefUtils.getString("access.token");
        if (!TextUtils.isEmpty(token) && request.header("Authorization") == null) {
            request = request.newBuilder().header("Authorization", token).build();
        }
        return chain.proceed(request);
    }
}
