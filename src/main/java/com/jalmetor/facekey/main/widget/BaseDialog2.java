/*
 * Abstract dialog base that stores its context. On creation it sets the subclass's layout, then
 * lets the subclass find its views, then bind its listeners, in that order.
 */
package com.jalmetor.facekey.main.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.os.Bundle;

public abstract class BaseDialog2 extends Dialog {

    public Context mContext;

    public BaseDialog2(Context context) {
        super(context);
        init(context);
    }

    public BaseDialog2(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    protected BaseDialog2(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView so the subclass can find its views there.
        // bindListener runs next because it relies on the views found in initView.
        setContentView(getLayout());
        initView();
        bindListener();
        // Gives the window a transparent pixel format after the content is in place.
        getWindow().setFormat(PixelFormat.TRANSPARENT);
    }

    public abstract int getLayout();

    public abstract void initView();

    public abstract void bindListener();
}
