/*
 * Shows a franchise shop's page with the same header, follow toggle and four-page info pager as
 * the flagship page. It requests the header with shop type "1" and shows the logo in a plain
 * ImageView, and its pager pages live in this fragment's child fragment manager. onScroll shrinks
 * or regrows the InnerRelat block as content scrolls, keeping its height between 0 and 400 pixels.
 * hasmk is flipped before each follow request and flipped back when the request is rejected or
 * fails.
 */
package com.quariren.cszs.purchase;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.App;
import com.quariren.cszs.R;
import com.quariren.cszs.control.hidetop.OnScrollListener;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;
import com.zj.foot_city.view.WhiteStarBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FranchiseFragment extends ShopButtons implements View.OnClickListener,OnScrollListener {
	private View rootView;
	ViewPager mPager;
	List<Fragment> fragmentsList;
	String id,type="1";
	private ImageView shop_logo;
	private TextView shop_title;
	WhiteStarBar room_ratingbar;
	TextView shop_coll;
	ImageView shop_coll_img;
	private RelativeLayout InnerRelat;
	private int LastScrollY=0;
	/**
	 * Follow flag: "1" selects the followed icon in initMark, and any other value counts as not
	 * followed.
	 */
	private String hasmk="1";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and pager are built only on the first call; later calls reuse the cached tree
		// and skip reading the arguments.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.franchiseshop, null);
			shop_logo=(ImageView)rootView.findViewById(R.id.shop_logo);
			shop_title = (TextView) rootView.findViewById(R.id.shop_title);
			room_ratingbar = (WhiteStarBar) rootView.findViewById(R.id.room_ratingbar);
			id = getArguments().getString("id");
			initViewPager();
		}
		// The cached view may still be attached to an earlier container and must be detached
		// before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// InnerRelat is looked up on every call, so onScroll always resizes the view from the tree
		// that was just returned.
		InnerRelat=(RelativeLayout) rootView.findViewById(R.id.InnerRelat);
		return rootView;
	}
	
	private void getHead() {
		new DataUtil().GetShopHead(id, "1", new TaskCallback() {
			@Override
			public void start() {

			}
			@Override
			public void processResp(String resp) {
				try {
					if(getActivity()==null){
						return;
					}
					JSONObject result = JSonPrase.convert(resp,
							getActivity());
					// A null result from JSonPrase.convert leaves the header as it was.
					if(null!=result){
					JSONObject data = result.getJSONObject("data");
					hasmk=data.getString("hasmk");
					initMark();
					((App) getActivity().getApplication()).display(
							shop_logo, data.getString("lourl"));
					((App) getActivity().getApplication()).display(
							shop_top_img, data.getString("bgurl"));
					shop_title.setText(data.getString("spn"));
					setTopText(data.getString("spn"));
					// The score is halved onto the star bar, so "9" shows 4.5; a non-numeric value
					// only skips the rating.
					try{
						room_ratingbar.setRating(Float.parseFloat(data
								.getString("spcre")) / 2);
					}catch (NumberFormatException e) {}
					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void fail() {

			}
		}, getActivity());
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				getActivity().finish();
			}
		});
		// initTop runs before getHead because the reply loads the banner into shop_top_img.
		initTop();
		setButtons();
		getHead();
	}

	@Override
	protected void onButtonsCLick(final int position) {
		super.onButtonsCLick(position);
		mPager.setCurrentItem(position);
	}

	private void initViewPager() {
		mPager = (ViewPager) rootView.findViewById(R.id.pager);
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(ShopInfo_item1.newInstance(id,type));
		fragmentsList.add(ShopInfo_item2.newInstance(id));
		fragmentsList.add(ShopInfo_item4.newInstance(id));
		fragmentsList.add(ShopInfo_item5.newInstance(id));
		mPager.removeAllViews();
		// Each page fragment here is bound to this fragment's child manager rather than to the
		// activity's manager.
		mPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The selected button gets white on opaque orange, and the others get dark text on
				// 0xff9501, which has zero alpha and so draws no background; shop_button must
				// cover every page index.
				for (int i = 0; i < fragmentsList.size(); i++) {
					if (i == arg0) {
						shop_button[i].setTextColor(0xffffffff);
						shop_button[i].setBackgroundColor(0xffff9501);
					} else {
						shop_button[i].setTextColor(0xff222222);
						shop_button[i].setBackgroundColor(0xff9501);
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	/**
	 * Returns the prebuilt pages from fragmentsList; getItem is called only when a position's
	 * fragment has not been created yet.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			return fragmentsList.size();
		}

		@Override
		public Fragment getItem(int arg0) {

			return fragmentsList.get(arg0);
		}

	}

	@Override
	public void onClick(View arg0) {
		mark();
		
	}
	/**
	 * The flag holds the requested state from here on, so start and processResp read the new value
	 * when choosing messages.
	 */
	private void mark() {
		if(hasmk.equals("1")){
			hasmk="0";
		}else{
			hasmk="1";
		}
		new DataUtil().HasMark(id,hasmk, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(getActivity(), "", hasmk.equals("1")?"添加关注":"取消关注");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject result = new JSONObject(resp);
					// Only a result of 0 redraws the icon. Otherwise the server's "data" text is
					// shown and the flag is flipped back, which keeps it in step with the icon
					// that was never changed.
					if(result.getInt("result")==0){
						Toast.makeText(getActivity(), hasmk.equals("1")?"关注成功":"取消成功", Toast.LENGTH_SHORT).show();
						initMark();
					}else{
						Toast.makeText(getActivity(), result.getString("data"), Toast.LENGTH_SHORT).show();
						revertMark();
					}
				} catch (JSONException e) {revertMark();}
			}

			@Override
			public void fail() {dialog.dismiss();revertMark();}
		}, getActivity());
	}
	/**
	 * Undoes mark's flip; used on rejection, unparsable JSON and request failure.
	 */
	private void revertMark() {
		hasmk = hasmk.equals("1") ? "0" : "1";
	}
	private void initMark() {
		// The lookup and click listener are redone on every call, so repeated calls after each
		// header load or successful toggle just refresh the icon.
		shop_coll=(TextView)rootView.findViewById(R.id.shop_coll);
		shop_coll_img=(ImageView)rootView.findViewById(R.id.shop_coll_img);
		if(hasmk.equals("1")){
			shop_coll_img.setBackgroundResource(R.drawable.lit_icon5h);
		}else{
			shop_coll_img.setBackgroundResource(R.drawable.lit_icon5);
		}	
		shop_coll.setOnClickListener(this);
	}

	@Override
	public void onScroll(int scrollY) {
		// A zero scroll changes nothing and skips the layout pass.
		if (scrollY != 0) {
            // The cast requires InnerRelat's parent to be a LinearLayout.
            LinearLayout.LayoutParams InnerParams = (LinearLayout.LayoutParams) InnerRelat.getLayoutParams();
            // scrollY is taken off the current height on each call, acting as a step: a height of
            // 400 and a scrollY of 150 give 250, and a later scrollY of -300 gives 550, which is
            // clamped to 400.
            int h = InnerParams.height - scrollY;
            h = h > 400 ? 400 : h;
            h = h < 0 ? 0 : h;
            InnerParams.height = h;
            // The layout params are set again so the view is laid out with the new height.
            InnerRelat.setLayoutParams(InnerParams);
            LastScrollY = scrollY;
        }
	}

	
}
