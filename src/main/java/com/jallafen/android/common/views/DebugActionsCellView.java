/*
 * The constructor adds both buttons, so child 0 is Email and child 1 is Reset. A click reports
 * through selectionDelegate, which the adapter sets in getView. The delegate is read only when a
 * button is clicked, so it must be set by then.
 */
package com.jallafen.android.common.views;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import java.util.Locale;

/** The buttons Email and Reset, reported as selected("pressed", "button", "email" or "reset"). */
public class DebugActionsCellView extends ItemView {
    public DebugActionsCellView(Context context) {
        super(context);
        for (final String action : new String[] {"Email", "Reset"}) {
            Button button = new Button(context);
            button.setText(action);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionDelegate.selected("pressed", "button", action.toLowerCase(Locale.ROOT));
                }
            });
            addView(button);
        }
    }
}
