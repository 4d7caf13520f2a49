/*
 * Shows one shop's story page, chosen by the id given to newInstance. The first onCreateView
 * inflates the layout, reads the id, sets up the WebView and calls loadData. Later calls return
 * the same cached rootView. The reply then decides whether the page or the nodata text is visible.
 */
package com.quariren.cszs.purchase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.JSonPrase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A supplier shop's fourth tab: its story page. GetStoryUrl gives the page address in
 * "data.url", which is shown in a WebView; an empty address shows the "nodata" text instead.
 */
public class ShopInfo_item5 extends NormalFragment {
	private View rootView;
	WebView webview;
	TextView nodata;
	String id;

	/**
	 * The id travels in the arguments bundle so onCreateView can read it; a fragment built without
	 * this method has no arguments to read.
	 */
	public static ShopInfo_item5 newInstance(String id) {
		ShopInfo_item5 newFragment = new ShopInfo_item5();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The page is loaded once with the view; a rebuilt view reuses it as it is.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.shopinfo_item5, null);
			id = getArguments().getString("id");
			nodata = (TextView) rootView.findViewById(R.id.nodata);
			webview = (WebView) rootView.findViewById(R.id.webview);
			webview.setWebViewClient(new WebViewClient() {
				// Links open inside this tab.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			loadData();
		}
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void loadData() {
		new DataUtil().GetStoryUrl(id, new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String result) {
				JSONObject resp = JSonPrase.convert(result, getActivity());
				try {
					if (resp == null) {
						return;
					}
					if (resp.getInt("result") == 0) {
						String url = resp.getJSONObject("data").optString("url");
						// optString gives an empty string when the key is missing, so a reply
						// without url also shows the nodata text.
						if (url.equals("")) {
							nodata.setVisibility(View.VISIBLE);
							webview.setVisibility(View.GONE);
						} else {
							nodata.setVisibility(View.GONE);
							webview.setVisibility(View.VISIBLE);
							webview.loadUrl(url);
						}
					} else if (getActivity() != null) {
						Toast.makeText(getActivity(), resp.getString("data"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
			}

		}, getActivity());
	}
}
