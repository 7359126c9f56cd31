/*
 * Privacy policy page hosted by AboutActivity. Each onStart sets the title and loads a fixed
 * policy address into the WebView. The back icon asks AboutActivity to show its about fragment
 * again.
 */
package com.jalmetor.facekey.main.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalmetor.facekey.R;
import com.jalmetor.facekey.main.AboutActivity;

public class WebFragment extends Fragment {
	@Bind(R.id.tv_title)
	TextView tvTitle;
	@Bind(R.id.webview)
	WebView webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_web, container, false);
		ButterKnife.bind(this, view);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, so the page is loaded again whenever the fragment starts.
		init();
	}

	private void init() {
		tvTitle.setText(getText(R.string.privacy_policy));
		webView.loadUrl("http://policy.example/PrivacyPolicy.html");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

	/**
	 * The cast requires the host activity to be AboutActivity.
	 */
	@OnClick(R.id.iv_back_icon)
	public void onViewClicked() {
		((AboutActivity) getActivity()).showAboutFragment();
	}
}
