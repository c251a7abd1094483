/*
 * A user read back from the JSON stored under CURRENT_USER. currentUser returns null when nothing
 * is stored; otherwise it parses a new object on each call, so setting the token on it changes
 * nothing saved.
 */
package com.jallafen.android.common.models;

import com.alibaba.fastjson.JSON;
import com.jallafen.android.common.utils.StaticPrefs;

public class User {
    /** The StaticPrefs key under which sign-in keeps the signed-in user as JSON. */
    public static final String CURRENT_USER = "CURRENT_USER";

    private String authToken;

    public static User currentUser() {
        String json = StaticPrefs.getString(CURRENT_USER, null);
        return json == null ? null : JSON.parseObject(json, User.class);
    }

    public String getAuthToken() {
        return authToken;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
}
