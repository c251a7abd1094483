/*
 * Starts MainActivity the same way the other tests do and prints the text of its whole view tree
 * to standard output.
 */
package com.jallafen.android.common;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        System.out.println(shadowOf(MainActivityTest.start().get().getWindow().getDecorView()).innerText());
    }
}
