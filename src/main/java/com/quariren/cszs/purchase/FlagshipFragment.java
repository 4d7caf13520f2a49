/*
 * Shows one shop's page: a header with logo, banner, name, halved score rating and a follow
 * toggle, above a ViewPager of four info pages. The pages are selected by swiping or by the
 * ShopButtons tabs. onCreateView builds the view and pager once and reuses them. onActivityCreated
 * then sizes the banner, sets up the tab buttons and requests the header with shop type "2". The
 * reply seeds hasmk, the follow flag that mark flips before sending and revertMark restores when
 * the server rejects the change or the request fails.
 */
package com.quariren.cszs.purchase;

import android.app.Dialog;
import android.graphics.Bitmap;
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

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
import com.quariren.cszs.App;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zj.foot_city.view.WhiteStarBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FlagshipFragment extends ShopButtons implements View.OnClickListener {
	private View rootView;
	ViewPager mPager;
	List<Fragment> fragmentsList;
	/**
	 * type is passed only to the first info page; getHead sends the literal "2" rather than this
	 * field.
	 */
	String id,type="2";
	BootstrapCircleThumbnail thumbnailThree;
	private TextView shop_title;
	WhiteStarBar room_ratingbar;
	TextView shop_coll;
	ImageView shop_coll_img;
	/**
	 * Follow flag held as a string: "1" selects the followed icon in initMark, and any other value
	 * counts as not followed.
	 */
	private String hasmk="1";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and pager are built only on the first call and later calls reuse the cached
		// tree, so id is read from the arguments just once.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.flagshipshop, null);
			thumbnailThree = (BootstrapCircleThumbnail) rootView
					.findViewById(R.id.thumbnailThree);
			shop_title = (TextView) rootView.findViewById(R.id.shop_title);
			room_ratingbar = (WhiteStarBar) rootView
					.findViewById(R.id.room_ratingbar);
			id = getArguments().getString("id");
			initViewPager();
		}
		// The cached view may still be attached to the container of an earlier onCreateView, and a
		// view that already has a parent cannot be returned for a new one.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	@Override
	protected void initTop() {
		shop_top_lay=(RelativeLayout)getView().findViewById(R.id.shop_top_lay);
		shop_top_img=(ImageView)getView().findViewById(R.id.shop_top_img);
		// The banner height is a third of the screen width; for example, a width of 1080 gives
		// 360.
		shop_top_lay.setLayoutParams(new LinearLayout.LayoutParams(Configuration.SCWIDTH, Configuration.SCWIDTH/3));
	}
	
	
	private void getHead() {
		new DataUtil().GetShopHead(id, "2", new TaskCallback() {
			@Override
			public void start() {

			}
			@Override
			public void processResp(String resp) {
				try {
					// The reply arrives asynchronously, and if the fragment has been detached by
					// then there is no activity to load images or read the application from.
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
						((App)getActivity().getApplication()).loadImage(data.getString("lourl"), new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String imageUri, View view) {}
							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {}
							@Override
							public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
								if(null!=loadedImage){
									thumbnailThree.setImage(loadedImage);
								}
								
							}
							@Override
							public void onLoadingCancelled(String imageUri, View view) {}
						});
						((App) getActivity().getApplication()).display(
								shop_top_img, data.getString("bgurl"));
						shop_title.setText(data.getString("spn"));
						setTopText(data.getString("spn"));
						// spcre is halved onto the star bar, so "7" shows 3.5; a non-numeric score
						// only skips the rating and the header has already been filled.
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
		// initTop must run before getHead, because the reply loads the banner into shop_top_img,
		// which initTop looks up from getView().
		initTop();
		setButtons();
		getHead();
	}

	@Override
	protected void onButtonsCLick(final int position) {
		super.onButtonsCLick(position);
		// When the page actually changes, moving the pager fires onPageSelected, which recolours
		// the tab buttons.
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
		// The adapter is given the activity's fragment manager, whereas FranchiseFragment gives
		// its pager this fragment's child manager.
		mPager.setAdapter(new MyPagerAdapter(getActivity().getSupportFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Only the selected button gets white text on opaque orange. The rest get dark
				// text on 0xff9501, whose alpha byte is zero, so their background is transparent.
				// shop_button needs at least as many entries as there are pages.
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
	 * Serves the prebuilt fragments from fragmentsList; FragmentPagerAdapter calls getItem only
	 * for a position whose fragment is not yet in the manager.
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
	 * The flag is flipped before the request, so hasmk already holds the requested state when
	 * start and processResp pick their messages.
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
					// Only a result of 0 counts as success and redraws the icon. Any other result,
					// unparsable JSON or fail flips the flag back. The icon was never changed, so
					// it again matches the flag.
					if(result.getInt("result")==0){
						Toast.makeText(getActivity(), hasmk.equals("1")?"关注成功":"取消成功", Toast.LENGTH_SHORT).show();
						initMark();
					}else{
						revertMark();
						Toast.makeText(getActivity(), result.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					revertMark();
					e.printStackTrace();
				}
			}

			@Override
			public void fail() {dialog.dismiss();revertMark();}
		}, getActivity());
	}
	/**
	 * Undoes the flip made in mark; called only when the requested change did not take effect.
	 */
	private void revertMark() {
		hasmk = hasmk.equals("1") ? "0" : "1";
	}
	private void initMark() {
		// The views are looked up and the click listener set again on every call, so this runs the
		// same after each header load and after each successful toggle.
		shop_coll=(TextView)rootView.findViewById(R.id.shop_coll);
		shop_coll_img=(ImageView)rootView.findViewById(R.id.shop_coll_img);
		if(hasmk.equals("1")){
			shop_coll_img.setBackgroundResource(R.drawable.lit_icon5h);
		}else{
			shop_coll_img.setBackgroundResource(R.drawable.lit_icon5);
		}	
		shop_coll.setOnClickListener(this);
	}
}
