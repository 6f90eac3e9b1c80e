/*
 * A GET request to the API3 host at a fixed authorize path. It turns the JSON reply into an
 * Authorize holder with a change flag, ticket, user id and worker id. The base processor drives
 * the request and hands the parsed result to its listener.
 */
package com.talvanix.core.http;

import android.content.Context;

import com.talvanix.core.app.BaseApplication;

import org.json.JSONObject;

public class AuthorizeProcessor extends BaseHttpProcessor<AuthorizeProcessor.Authorize> {

    public AuthorizeProcessor(Context context) {
        super(context);
    }

    @Override
    public int getMethod() {
        return Method.GET;
    }

    @Override
    public String getHost() {
        // BaseApplication.API3_URL is read on every call, so the test or live host chosen by
        // initHttpUrlConfig applies only if that ran before execute.
        return BaseApplication.API3_URL;
    }

    @Override
    public String getPath() {
        return "/global/authorize";
    }

    @Override
    protected Authorize createFrom(byte[] response) throws Exception {
        try {
            String jsonString = new String(response, "utf-8");
            JSONObject jsonObject = new JSONObject(jsonString);
            Authorize authorize = new Authorize();
            authorize.change = JsonUtils.getSafeInt(jsonObject, "change");
            authorize.ticket = JsonUtils.getSafeString(jsonObject, "ticket");
            authorize.userId = JsonUtils.getSafeString(jsonObject, "user_id");
            authorize.workId = JsonUtils.getSafeString(jsonObject, "worker_id");
            return authorize;
        } catch (Exception e) {
            throw new Exception(e);
        }
    }

    /**
     * Plain result holder. Its workId field is filled from the worker_id key.
     */
    public static class Authorize {
        public int change;

        public String ticket;
        public String userId;
        public String workId;
    }
}
