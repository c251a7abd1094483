// Stand-in for the PowerInflater binding library, which no registry here serves. By reflection it fills
// @PIArg fields from a Bundle, @PIView fields and @PIMethod parameters with the views whose ids carry
// their names, and binds menu items to the target's methods named after the items' ids.
package com.fuzz.android.powerinflater.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.fuzz.android.powerinflater.bundle.PIArg;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PowerInflater {
    public static void loadArgs(Object target, Bundle args) {
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                PIArg arg = field.getAnnotation(PIArg.class);
                if (arg != null && args.containsKey(arg.argName())) {
                    set(field, target, args.get(arg.argName()));
                }
            }
        }
    }

    /** Binds the @PIView fields first, then calls the @PIMethod methods. */
    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(PIView.class)) {
                    set(field, target, find(root, field.getName()));
                }
            }
        }
        for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(PIMethod.class)) {
                    invoke(method, target, find(root, method.getParameters()[0].getName()));
                }
            }
        }
    }

    public static void setNativeOnMenuItemClicks(final Object target, Activity activity, Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            final String name = activity.getResources().getResourceEntryName(menu.getItem(i).getItemId());
            menu.getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    try {
                        invoke(target.getClass().getDeclaredMethod(name), target);
                        return true;
                    } catch (NoSuchMethodException e) {
                        return false;
                    }
                }
            });
        }
    }

    private static View find(View root, String idName) {
        return root.findViewById(root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName()));
    }

    private static void set(Field field, Object target, Object value) {
        try {
            field.setAccessible(true);
            field.set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void invoke(Method method, Object target, Object... args) {
        try {
            method.setAccessible(true);
            method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
