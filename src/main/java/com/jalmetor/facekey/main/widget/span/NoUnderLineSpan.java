/*
 * Overrides the underline span's paint update to switch underlining off rather than on.
 */
package com.jalmetor.facekey.main.widget.span;

import android.text.TextPaint;
import android.text.style.UnderlineSpan;

public class NoUnderLineSpan extends UnderlineSpan {
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false);
    }
}
