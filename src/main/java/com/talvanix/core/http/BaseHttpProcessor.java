/*
 * Base for one-shot HTTP calls: subclasses give the method, host, path and a parser, and callers
 * add params, listener and cache flags, then call execute. execute either serves bytes from
 * HttpCache or goes to TalvanixHttpClient. Both paths end in dealResult, which parses with
 * createFrom and reports to the ResponseListener. The cache key and request URL come from the
 * params at execute time, so params must be added first.
 */
package com.talvanix.core.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;

public abstract class BaseHttpProcessor<T> {
    private static final String TAG = "BaseHttpProcessor";

    private final Context context;
    private RequestParams params;
    private boolean cacheEnabled;
    private boolean cacheResult;
    private HttpCache httpCache;

    public BaseHttpProcessor(Context context) {
        this.context = context;
        this.params = new RequestParams();
        this.httpCache = new HttpCache(context);
    }

    public void addHeader(String header, String value) {
        TalvanixHttpClient.addHeader(header, value);
    }

    public void execute() {
        // The key is the full request URL, GET query included. Requests that differ only in params
        // therefore get separate cache entries.
        httpCache.setCacheKey(getRequestUrl());
        if (cacheEnabled) {
            httpCache.setCallback(new HttpCache.CacheCallback() {
                @Override
                public void onCache(byte[] bytes) {
                    if (bytes != null) {
                        // A cache hit is reported as status 200, so the listener cannot tell it
                        // from a network reply.
                        dealResult(HttpStatus.SC_OK, bytes);
                    } else {
                        request();
                    }
                }
            });
            httpCache.execute();
        } else {
            request();
        }
    }

    /**
     * Only GET is told apart. PUT, DELETE and every other Method value are sent as POST.
     */
    private void request() {
        if (getMethod() == Method.GET) {
            TalvanixHttpClient.get(context, getRequestUrl(), params, responseHandler);
        } else {
            TalvanixHttpClient.post(context, getRequestUrl(), params, responseHandler);
        }
    }

    public void addParam(String key, Object value) {
        params.put(key, value);
    }

    private ResponseListener<T> responseListener;
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            Log.i(TAG, "[Open URL] = " + getRequestUrl()
                    + "   statusCode = " + statusCode);
            // A success callback with any status other than 200 is reported as an error with a
            // null Throwable, and nothing is cached.
            if (statusCode == HttpStatus.SC_OK) { // 请求成功
                if (cacheResult) {
                    httpCache.cacheResult(responseBody);
                }
                dealResult(statusCode, responseBody);
            } else {
                if (responseListener != null) {
                    responseListener.onResponseError(statusCode, null);
                }
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              byte[] responseBody, Throwable error) {
            Log.i(TAG, "[Open URL] = " + getRequestUrl()
                    + "   statusCode = " + statusCode);
            Log.e(TAG, "[FAILED] = " + error.toString());
            if (responseListener != null) {
                responseListener.onResponseError(statusCode, error);
            }
        }
    };

    public void setOnResponseListener(ResponseListener<T> responseListener) {
        this.responseListener = responseListener;
    }

    /**
     * Sets the cache enabled.
     *
     * @param cacheEnabled the new cache enabled
     */
    public void setCacheEnabled(boolean cacheEnabled) {
        this.cacheEnabled = cacheEnabled;
        if (cacheEnabled) {
            cacheResult = true;
        }
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    /**
     * Sets the cache result to disk.
     *
     * @param cacheResult the new cache result
     */
    public void setCacheResult(boolean cacheResult) {
        this.cacheResult = cacheResult;
    }

    /**
     * Host and path are joined with no separator added. For example, a host ending without a slash
     * plus "/global/authorize" gives host + "/global/authorize". An empty part is skipped.
     */
    private String getUrl() {
        StringBuilder buffer = new StringBuilder(256);
        String host = getHost();
        String path = getPath();
        if (!TextUtils.isEmpty(host)) {
            buffer.append(host);
        }
        if (!TextUtils.isEmpty(path)) {
            buffer.append(path);
        }
        return buffer.toString();
    }

    /**
     * 得到要请求的url，若是get方式得到的url会带上参数部分
     *
     * @return
     */
    private String getRequestUrl() {
        // For GET with params a=1 and b=2, this gives url + "?" + the encoded params. POST URLs
        // never carry the params.
        StringBuilder builder = new StringBuilder(256).append(getUrl());
        if (getMethod() == Method.GET) {
            if (!TextUtils.isEmpty(params.toString())) {
                builder.append("?").append(params.toString());
            }
        }

        return builder.toString();
    }

    /**
     * Deal result.
     *
     * @param statusCode   the status code
     * @param responseBody the bytes
     */
    private void dealResult(int statusCode, byte[] responseBody) {
        // An empty or null body is reported as an error with a null Throwable. A parse failure
        // passes its exception to onResponseError with the original status code.
        try {
            if (responseBody != null && responseBody.length > 0) {
                Log.d(TAG, "[RESULT] = " + new String(responseBody, "UTF-8"));
                T result = createFrom(responseBody);

                if (responseListener != null) {
                    responseListener.onResponseSuccess(result);
                }
            } else {
                if (responseListener != null) {
                    responseListener.onResponseError(statusCode, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "[FAILED] = " + e.toString());
            if (responseListener != null) {
                responseListener.onResponseError(statusCode, e);
            }
        }
    }

    /**
     * 请求方法，如get,post
     * {@linkplain com.talvanix.core.http.Method#GET}
     *
     * @return
     */
    public abstract int getMethod();

    /**
     * 得到请求的host地址
     *
     * @return
     */
    public abstract String getHost();

    /**
     * 得到请求的path
     * 一般格式形如 /v1/gift/sendgift
     *
     * @return
     */
    public abstract String getPath();

    /**
     * Create result.
     *
     * @param bytes the bytes
     * @return the t
     * @throws Exception the exception
     */
    protected abstract T createFrom(byte[] bytes) throws Exception;

    /**
     * The listener interface for receiving onResponse events.
     * The class that is interested in processing a onResponse
     * event implements this interface, and the object created
     * with that class is registered with a component using the
     * component's setOnResponseListener method. When
     * the onResponse event occurs, that object's appropriate
     * method is invoked.
     *
     */
    public interface ResponseListener<T> {

        /**
         * On response success.
         *
         * @param result the result
         */
        void onResponseSuccess(T result);

        /**
         * On response error.
         *
         * @param statusCode the status code
         * @param error      the error
         */
        void onResponseError(int statusCode, Throwable error);
    }


}
