/*
 * Entry screen with three tappable layouts, each opening a goods-publishing route. The first opens
 * MSRelease plainly, the second opens it with "openfrom" set to "search", and the third opens
 * FragmentContainerActivity with a title and PurchaseGoodsOnFragment's class name. The root view
 * is inflated once and reused.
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
import com.quariren.cszs.v2.MSRelease;

public class GoodsPublishEnterFragment extends NormalFragment{
	private View rootView;
	LinearLayout pzsj_lay,sssj_lay,tdsj_lay;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reused across calls, and detached from its old parent before being returned again.
		if(rootView == null){
			rootView = inflater.inflate(R.layout.layout_main_goodspublishenter, null);
		}
		ViewGroup parent = (ViewGroup)rootView.getParent();
		if(parent != null){
			parent.removeView(rootView);
		}
		
		// Runs on every call, but setOnClickListener replaces the earlier listener, so clicks
		// never fire twice.
		pzsj_lay = (LinearLayout) rootView.findViewById(R.id.pzsj_lay);
		pzsj_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MSRelease.class));
			}
		});
		sssj_lay = (LinearLayout) rootView.findViewById(R.id.sssj_lay);
		sssj_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MSRelease.class);
				intent.putExtra("openfrom", "search");
				startActivity(intent);
			}
		});
		tdsj_lay = (LinearLayout) rootView.findViewById(R.id.tdsj_lay);
		tdsj_lay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("title", "采购上架");
				// The container activity receives the fragment to show as a class name, along with
				// its title.
				intent.putExtra("fragmentname", PurchaseGoodsOnFragment.class.getName());
				intent.setClass(getActivity(), FragmentContainerActivity.class);
				startActivity(intent);
			}
		});
		return rootView;
	}
}
