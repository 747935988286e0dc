package com.robertlevonyan.views.customfloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the floating action button library, which is not served here: a plain button that
 * layouts can hold, whose setFabText shows the given text and which takes click listeners.
 */
public class FloatingActionButton extends Button {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFabText(String text) {
        setText(text);
    }
}
