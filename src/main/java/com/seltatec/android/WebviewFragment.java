package com.seltatec.android;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.velvilia.app.R;

/**
 * Shows one page of the website (or an asset page) in a WebView; links open inside it. A saved
 * state handed in by the activity restores the page instead of loading the URL again.
 */
public class WebviewFragment extends BaseFragment
{
	private String url;

	private Bundle savedInstanceState;

	private WebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.webview_fragment, container, false);

		webView = (WebView) rootView.findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());

		if (this.savedInstanceState == null || webView.restoreState(this.savedInstanceState) == null)
		{
			if (url != null)
			{
				webView.loadUrl(url);
			}
		}
		return rootView;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setSavedInstanceState(Bundle savedInstanceState)
	{
		this.savedInstanceState = savedInstanceState;
	}
}
