/*
 * Unwraps the server envelope: a code of 0 yields its data, and any other code is thrown as an
 * ApiException with the server's code and message.
 */
package app.api;

import com.britenix.ekou.common.api.ApiException;
import com.britenix.ekou.common.response.HttpResult;

import rx.functions.Func1;

/**
 * 取出 HttpResult 的 data；code 不为 0 时抛出 ApiException
 */
public class ResponseMapper<T> implements Func1<HttpResult<T>, T> {

    @Override
    public T call(HttpResult<T> result) {
        if (result.getCode() != 0) {
            throw new ApiException(result.getCode(), result.getMsg());
        }
        return result.getData();
    }
}
