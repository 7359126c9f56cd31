package com.jalmetor.facekey.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jalmetor.facekey.R;

/**
 * Full-screen page that shows one of two bundled HTML documents in a web view, chosen by the type
 * extra. Type 0 shows the service agreement, and type 1 shows the privacy policy; 1 is also the
 * default when the extra is missing. Tapping the back icon closes the page.
 */
public class UserProtocolActivity extends Activity {

    TextView tvTitle;
    WebView webView;
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.fragment_web);
        type = getIntent().getIntExtra("type",1);
        // Binding must follow setContentView, because the views are looked up in the layout set
        // just above.
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs init on every start, so returning to the page sets the title again and reloads the
        // document.
        init();
    }

    private void init() {
        // Any type other than 0 or 1 leaves the title unset and the web view empty.
        switch (type){
            case 0:// 服务协议
                tvTitle.setText(getText(R.string.server_protocol));
                webView.loadUrl("file:///android_asset/user_protocol.html");
                break;
            case 1:// 隐私权限协议
                tvTitle.setText(getText(R.string.privacy_policy));
                webView.loadUrl("file:///android_asset/user_private.html");
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the two bound view fields once the activity is destroyed.
        ButterKnife.unbind(this);
    }


    public void onViewClicked() {
        finish();
    }
}
