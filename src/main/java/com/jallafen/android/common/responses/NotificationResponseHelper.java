/*
 * Gives a notification's type, falling back to "general" when the type is null or empty, so
 * callers always get a non-empty value.
 */
package com.jallafen.android.common.responses;

import android.text.TextUtils;

import com.jallafen.android.common.push.DSInnerNotification;

public class NotificationResponseHelper {
    public static final String DEFAULT_TYPE = "general";

    public static String getNotificationTypeForNotification(DSInnerNotification notification) {
        return TextUtils.isEmpty(notification.getType()) ? DEFAULT_TYPE : notification.getType();
    }
}
