/*
 * Shows a menu of four rows in a cached layout, each opening another screen through startActivity.
 * kdgl_lay opens ExpressLIstActivity, sxsp_lay opens SXSPActivity, sxjl_lay opens
 * DeliveryTimeRewardActivity, and yfmb_lay opens FragmentContainerActivity with PostageFragment
 * named in the extras. The view is inflated only once, but the lookups and listeners run on every
 * onCreateView.
 */
package com.quariren.cszs.shop;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.my.ExpressLIstActivity;
import com.quariren.cszs.v2.DeliveryTimeRewardActivity;
import com.quariren.cszs.v2.SXSPActivity;

public class ShopInfo_item4V2 extends NormalFragment {
	

	private View rootView;
	LinearLayout kdgl_lay;
	LinearLayout sxsp_lay;
	LinearLayout sxjl_lay;
	LinearLayout yfmb_lay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.shopinfo_item4_v2, null);

		}
		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// findViewById on the cached view returns the same rows each time, so setOnClickListener
		// replaces the earlier listener instead of adding a second one.
		kdgl_lay = (LinearLayout) rootView.findViewById(R.id.kdgl_lay);
		kdgl_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ExpressLIstActivity.class));

			}
		});
		sxsp_lay = (LinearLayout) rootView.findViewById(R.id.sxsp_lay);
		sxsp_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SXSPActivity.class));

			}
		});
		sxjl_lay = (LinearLayout) rootView.findViewById(R.id.sxjl_lay);
		sxjl_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), DeliveryTimeRewardActivity.class));

			}
		});
		yfmb_lay = (LinearLayout) rootView.findViewById(R.id.yfmb_lay);
		yfmb_lay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other rows, this one opens a generic container activity. It names the
				// fragment to show by its class name in "fragmentname" and passes the "title" text
				// alongside.
				Intent in = new Intent();
				in.putExtra("title", "运费模版");
				in.putExtra("fragmentname", PostageFragment.class.getName());
				in.setClass(getActivity(), FragmentContainerActivity.class);
				startActivity(in);

			}
		});
		return rootView;
	}

}
