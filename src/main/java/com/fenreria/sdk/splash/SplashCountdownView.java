/*
 * A white, centered 10 sp label reading "Skip", which setCountdown turns into two lines with the
 * seconds above the word.
 */
package com.fenreria.sdk.splash;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The skip button, with the seconds left.
 */
class SplashCountdownView extends TextView {
    public SplashCountdownView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setText("Skip");
    }

    /**
     * For example, 5 gives "5\nSkip"; nothing here bounds the value.
     */
    public void setCountdown(int seconds) {
        setText(seconds + "\nSkip");
    }
}
