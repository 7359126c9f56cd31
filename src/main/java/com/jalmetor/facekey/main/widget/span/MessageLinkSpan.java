/*
 * A clickable text span that, on tap, starts UserProtocolActivity from the context it was given
 * and passes type as the "type" int extra.
 */
package com.jalmetor.facekey.main.widget.span;

import android.content.Context;
import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.jalmetor.facekey.main.UserProtocolActivity;

/**
 * Opens UserProtocolActivity: type 0 the service agreement, 1 the privacy policy.
 */
public class MessageLinkSpan extends ClickableSpan {
    private final Context context;
    /**
     * Passed through unchecked, so values other than 0 and 1 reach the activity as they are.
     */
    private final int type;

    public MessageLinkSpan(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    @Override
    public void onClick(View widget) {
        context.startActivity(new Intent(context, UserProtocolActivity.class).putExtra("type", type));
    }
}
