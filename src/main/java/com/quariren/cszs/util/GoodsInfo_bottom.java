/*
 * Fills a shopping-cart footer bar inside a given root view with the total price, an item-count
 * badge, an optional minimum-order text and a button that opens ShopCardActivity. The first
 * overload takes these values from the caller. The second fetches them through
 * DataUtil.GetTotalMoney4Purchase, passing the root view's tag as the request argument, and fills
 * the same views when the reply arrives. Both overloads return at once for a null root view.
 */
package com.quariren.cszs.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shopingcard.ShopCardActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsInfo_bottom {
	/**
	 * The root view must contain lay_bottom, all_price, goods_count and go_shopcard, or a
	 * NullPointerException follows; enough may be missing. tolqut must be non-null because equals
	 * is called on it.
	 */
	public static void set(final String tolmny, final String tolqut,
			final String devmny, final Activity activity,
			final View rootview, final boolean showLimit) {
		if (rootview == null) {
			return;
		}
		Object tag = rootview.getTag();
		LinearLayout lay_bottom = (LinearLayout) rootview
				.findViewById(R.id.lay_bottom);
		lay_bottom.setVisibility(View.VISIBLE);
		// 显示价格信息
		TextView all_price = (TextView) rootview.findViewById(R.id.all_price);
		TextView enough = (TextView) rootview.findViewById(R.id.enough);
		TextView go_shopcard = (TextView) rootview
				.findViewById(R.id.go_shopcard);
		TextView goods_count = (TextView) rootview
				.findViewById(R.id.goods_count);
		if (enough != null && showLimit) {
			enough.setText("满" + (String) devmny + "起送");
		}
		all_price.setText("￥" + tolmny);
		// An empty or "0" quantity hides the badge, while for example "3" shows a badge reading 3.
		if (tolqut.equals("") || tolqut.equals("0")) {
			goods_count.setVisibility(View.GONE);
		} else {
			goods_count.setVisibility(View.VISIBLE);
			goods_count.setText(tolqut);
		}

		go_shopcard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity,
						ShopCardActivity.class));
			}
		});
	}

	/**
	 * The view tag serves two purposes: it is the request argument, and a non-null tag also makes
	 * the reply set the minimum-order text.
	 */
	public static void set(final Activity activity,
			final View rootview) {
		if (rootview == null) {
			return;
		}
		final Object tag = rootview.getTag();
		LinearLayout lay_bottom = (LinearLayout) rootview
				.findViewById(R.id.lay_bottom);
		lay_bottom.setVisibility(View.VISIBLE);
		// 显示价格信息
		final TextView all_price = (TextView) rootview.findViewById(R.id.all_price);
		final TextView enough = (TextView) rootview.findViewById(R.id.enough);
		final TextView go_shopcard = (TextView) rootview
				.findViewById(R.id.go_shopcard);
		final TextView goods_count = (TextView) rootview
				.findViewById(R.id.goods_count);

		go_shopcard.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity,
						ShopCardActivity.class));
			}
		});

		// The click listener is attached before the request, so the button works even when the
		// request fails. start and fail do nothing, so on failure the footer keeps whatever it
		// showed before.
		new DataUtil().GetTotalMoney4Purchase(tag, new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject abc = new JSONObject(resp);
					// Only result 0 updates the views; any other result or malformed JSON leaves
					// them unchanged, because the JSONException is swallowed.
					if (abc.getInt("result") == 0) {
						abc = abc.getJSONObject("data");
						final String t = abc.getString("tolmny");
						String tolqut = abc.getString("tolqut");
						if (tolqut.equals("") || tolqut.equals("0")) {
							goods_count.setVisibility(View.GONE);
						} else {
							goods_count.setVisibility(View.VISIBLE);
							goods_count.setText(tolqut);
						}
						if (tag != null) {
							// 查询送的门槛
							try {
								// A missing devmny key, or a missing enough view, is caught here,
								// so the price below is still set.
								String devmny = abc.getString("devmny");
								enough.setText("满" + devmny + "起送");
							} catch (Exception e) {
								e.printStackTrace();
							}
							all_price.setText("￥" + t);
						} else {
							all_price.setText("￥" + t);
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
			}
		}, activity);
	}
}
