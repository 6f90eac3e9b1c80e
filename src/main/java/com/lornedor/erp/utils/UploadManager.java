/*
 * Uploads one file at a time as a multipart POST through a single shared client and reports the
 * outcome through UploadCallback. getInstance lazily creates the one instance. uploadFile sends
 * the file with its type and parses the JSON reply into a CommonResult. cancel stops the request
 * started most recently. Every failure path ends in onFailed: a missing file, an HTTP error,
 * unreadable JSON or a nonzero errno.
 */
package com.lornedor.erp.utils;

import android.util.Log;

import com.lornedor.erp.model.CommonResult;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.talvanix.core.http.JsonUtils;
import com.talvanix.core.utils.AppUtils;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.json.JSONObject;

/**
 * 文件上传管理
 */
public class UploadManager {
    //POST URL
    private final String URL = "http://upload.example/uploadapi/appupload.php";

    /**
     * Only the latest upload's handle is kept; starting another replaces it, so cancel reaches
     * only that one.
     */
    private RequestHandle requestHandle;
    private static UploadManager instance;
    private AsyncHttpClient client;

    /**
     * Private, so instances come only from getInstance.
     */
    private UploadManager() {
        client = new AsyncHttpClient();
    }

    /**
     * 获取Instance
     *
     * @return
     */
    public static UploadManager getInstance() {
        // Created on the first call and reused afterwards.
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    /**
     * 上传文件
     *
     * @param filePath
     * @param callback
     */
    public void uploadFile(String fileType, String filePath, final UploadCallback callback) {
        Log.d("--wk--", "[uploadFile] : " + filePath);
        try {
            RequestParams params = new RequestParams();
            params.put("field-type", fileType);
            // Throws FileNotFoundException when the path does not exist; the catch below turns
            // that into onFailed.
            params.put("file", new File(filePath));
            requestHandle = client.post(URL, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // With no callback the reply is not even parsed.
                    if (callback != null) {
                        try {
                            String json = new String(responseBody, "utf-8");
                            Log.d("--wk--", "[RESULT] : " + json);
                            CommonResult data = new CommonResult();
                            JSONObject rootObject = new JSONObject(json);
                            // getInt throws if errno is missing or not numeric, which lands in the
                            // catch and reports failure.
                            data.errno = rootObject.getInt("errno");
                            data.error = JsonUtils.getSafeString(rootObject, "error");
                            data.data = JsonUtils.getSafeString(rootObject, "data");
                            // The map is built before errno is checked; onSuccess receives it,
                            // while a nonzero errno drops it.
                            Map map = AppUtils.toObject(data.data, Map.class);
                            // Only errno 0 counts as success; errno 1 calls onFailed even though
                            // the HTTP reply itself succeeded.
                            if (data != null && data.errno == 0) {
                                callback.onSuccess(map);
                            } else {
                                callback.onFailed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.onFailed();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // Reached for non-2xx statuses and network errors; the body is not inspected.
                    Log.e("--wk--", "[FAIL] : statusCode = " + statusCode + " error = " + error);
                    if (callback != null) {
                        callback.onFailed();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * 取消上传
     */
    public void cancel() {
        Log.e("--wk--", "[UploadFile cancel]");
        // Does nothing if no upload has been started.
        if (requestHandle != null) {
            requestHandle.cancel(true);
        }
    }

    /**
     * 上传回调
     */
    public interface UploadCallback {
        /**
         * Receives the reply's data field converted to a Map.
         */
        public void onSuccess(Map map);

        public void onFailed();
    }
}
