/*
 * Hosts the shop management screen: a header with logo, name and rating, a title bar with a share
 * button and a business-state toggle, and a four-page ViewPager whose pages are switched by the
 * inherited shop buttons. onActivityCreated starts two requests. getHead loads the header and the
 * isbiz state, and load fetches the share text; their results go into fields that the title-bar
 * click handlers read later. isbiz drives setRightButton, which swaps the icon and the request it
 * sends, and each successful UpdateBiz flips isbiz and rebuilds the button. onScroll shrinks or
 * grows the header area as the content scrolls.
 */
package com.quariren.cszs.shop;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.quariren.cszs.App;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.control.hidetop.OnScrollListener;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;
import com.zj.foot_city.view.WhiteStarBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends ShopButtons implements  View.OnClickListener ,OnScrollListener{
	private View rootView;
	ViewPager mPager;
	List<Fragment> fragmentsList;
	WhiteStarBar room_ratingbar;
	private RelativeLayout InnerRelat;
	private ImageView shop_logo;
	private TextView shop_title;
	private int LastScrollY=0;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and pager are built once and reused on later calls; the cached view is detached
		// from any old parent before it is returned.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.shop, null);
			shop_logo=(ImageView) rootView.findViewById(R.id.shop_logo);
			shop_title=(TextView) rootView.findViewById(R.id.shop_title);
			room_ratingbar=(WhiteStarBar) rootView.findViewById(R.id.room_ratingbar);
			InnerRelat=(RelativeLayout) rootView.findViewById(R.id.InnerRelat);
			initViewPager();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// The corner image map is fetched only while it is empty, so once a response has filled
		// it, later view creations skip the request.
		if(Configuration.ICONLIST.size()==0){
			GetCornerImgList();
		}
		return rootView;
	}
	private void GetCornerImgList() {
		new DataUtil().GetCornerImgList(new TaskCallback() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void processResp(String resp) {
				
				try {
					JSONObject	object=new JSONObject(resp);
					if(object.getInt("result")==0){
						object=object.getJSONObject("data");
						JSONArray array=object.getJSONArray("_clst");
						for(int i=0;i<array.length();i++){
							// Maps each item's "code" to its "url"; if a code repeats, the last
							// url wins.
							Configuration.ICONLIST.put(array.getJSONObject(i).getString("code"), array.getJSONObject(i).getString("url"));
						}
						
					}
				} catch (JSONException e) {
					
				}
				
			}
			
			@Override
			public void fail() {
				
			}
		}, getActivity());
		
	}
	/**
	 * Business state from the server: "0" shows the open-shop action, and any other value shows
	 * the close-shop action.
	 */
	private String isbiz="0";
	
	private void getHead() {
		new DataUtil().GetShopHead(Configuration.SPID, new TaskCallback() {
			
			@Override
			public void start() {

				
			}
			
			@Override
			public void processResp(String resp) {
				try {
					// The response can arrive after the fragment has left its activity, and
					// without an activity there is no application to load images with.
					if(getActivity()==null){
						return;
					}
					JSONObject object=JSonPrase.convert(resp, getActivity());
					if(object!=null){
						object = object.getJSONObject("data");
						((App)getActivity().getApplication()).display(shop_logo,object.getString("lourl"));
						((App)getActivity().getApplication()).display(shop_top_img,object.getString("bgurl"));
						shop_title.setText(object.getString("spn"));
						try{
							// The score is halved for the star bar, so "8" shows 4 stars; a
							// non-numeric score leaves the rating unchanged while the rest of the
							// header still loads.
							room_ratingbar.setRating(Float.parseFloat(object.getString("spcre"))/2);
						}catch(NumberFormatException e){
						}
						isbiz = object.getString("isbiz");
						
						// Rebuilds the right title button to match the state just read.
						setRightButton();

						
					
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
	/**
	 * Installs the right title button for the current isbiz. Its listener asks for confirmation,
	 * and only a non-zero msg.what from the dialog sends UpdateBiz with the opposite state. A
	 * response with result 0 stores the new state and calls this method again, so the icon and
	 * action toggle; a failed or rejected request keeps the old button.
	 */
	private void setRightButton(){
		if(isbiz.equals("0")){
			this.setRightButton(R.drawable.titlebar10, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtil.showDialogFromConfig(getActivity(), "提醒", "您确定将店铺进入营业状态？","取消", "确定", new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if(msg.what!=0){
								
								new DataUtil().UpdateBiz("1", new TaskCallback() {
									
									@Override
									public void start() {
										
									}
									
									@Override
									public void processResp(String resp) {
										try {
											if(new JSONObject(resp).getInt("result")==0){
												isbiz="1";
												setRightButton();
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
						
					});

				}
			});
		}else{
			// The shop is open, so this button offers closing it, which sends "0".
			this.setRightButton(R.drawable.titlebar9, new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtil.showDialogFromConfig(getActivity(), "提醒", "您确定将店铺进入打烊状态？营业需要手动开启。","取消", "确定", new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if(msg.what!=0){
								
								new DataUtil().UpdateBiz("0", new TaskCallback() {
									
									@Override
									public void start() {
										
									}
									
									@Override
									public void processResp(String resp) {
										try {
											if(new JSONObject(resp).getInt("result")==0){
												isbiz="0";
												setRightButton();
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
						
					});

				}
			});
		}
		
	}
/**
 * Share content stays empty until load's response fills it, so a share opened before then sends
 * empty strings.
 */
private String text="";
private String imageurl="";
private String title=""; 
private String url="";
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Header, share content and the business toggle all load asynchronously; the share button
		// reads whatever the fields hold at the moment it is tapped.
		this.setTopText("商品");
		this.initTop();
		this.setButtons();
		this.getHead();
		this.load();
		
		this.setLeftButton(R.drawable.fenxiang,new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				boolean SILENT = true;
				OnekeyShare oks = new OnekeyShare();				
				// SILENT is true, so silent mode is off and the edit page is shown before sharing,
				// in the dialog form set below.
				oks.setSilent(!SILENT);
				oks.setTheme(OnekeyShareTheme.CLASSIC);
				
				// 令编辑页面显示为Dialog模式
				oks.setDialogMode();
				
				// 在自动授权时可以禁用SSO方式
				oks.disableSSOWhenAuthorize(); 
								
				// title标题
				oks.setTitle(title);
				// titleUrl跳转链接
				oks.setTitleUrl(url);
				// text是分享文本
				oks.setText(text);
				oks.setImageUrl(imageurl);
				oks.setUrl(url);
				// comment是我对这条分享的评论
				oks.setComment("分享");
				// site是分享此内容的网站名称
				oks.setSite(getString(R.string.app_name));
				// siteUrl是分享此内容的网站地址
				oks.setSiteUrl(url);

				oks.setVenueName(getString(R.string.app_name));
				oks.setVenueDescription(text);
				Bitmap resId = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher); 
				String label = getString(R.string.app_name);
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				};
				// Adds the app icon and name as an extra entry in the share sheet; its click
				// listener does nothing.
				oks.setCustomerLogo(resId, label, listener);
				oks.show(getActivity());
			}
		});
		
		
	}
	private void load(){
		// Requests share content with an empty argument. The fields are assigned one by one, so a
		// missing key stops parsing and leaves the later fields at their previous values.
		new DataUtil().ToShare("", new TaskCallback() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void processResp(String resp) {
					try
					{
						JSONObject	object=new JSONObject(resp);
					     object = object.getJSONObject("data");
					     text = object.getString("desc");
					     imageurl = object.getString("icon");
					     title = object.getString("title");
					     url = object.getString("link");
				
					}catch(JSONException e){}
				
				
			}
			
			@Override
			public void fail() {
				
			}
		}, getActivity());
	}

	@Override
	public void onClick(View v) {


	}

	
	@Override
	protected void onButtonsCLick(int index) {
		// After the superclass handles the tap, the pager moves to the same index, and
		// onPageSelected then recolors the buttons.
		super.onButtonsCLick(index);
		mPager.setCurrentItem(index);
	}
	private void initViewPager() {
		mPager = (ViewPager)rootView.findViewById(R.id.pager);
		fragmentsList = new ArrayList<Fragment>();
		fragmentsList.add(new GoodsManagerFragment());
		fragmentsList.add(new GoodsPublishEnterFragment());
		fragmentsList.add(new ShopInfo_item3());
		fragmentsList.add(new ShopInfo_item4V2());
		
		mPager.removeAllViews();
		// Uses the child fragment manager because the pages are nested inside this fragment.
		mPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// The 4 matches the four pages added above, so shop_button must hold at least that
				// many buttons. The selected button gets white text on orange, and the others get
				// dark text on a fully transparent background.
				for(int i=0;i<4;i++){
					if(i==arg0){
						shop_button[i].setTextColor(0xffffffff);
						shop_button[i].setBackgroundColor(0xffff9501);
					}else{
						shop_button[i].setTextColor(0xff222222);
						shop_button[i].setBackgroundColor(0x00ff9501);
					}
					
				}
				
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onScroll(int scrollY) {
		// A zero scroll is ignored. The header height drops by scrollY and is capped at 300
		// pixels: from 300, a scroll of 40 gives 260, and a scroll of -100 from there gives 360,
		// which is capped to 300.
		if(scrollY!=0){
			LinearLayout.LayoutParams InnerParams=(LinearLayout.LayoutParams) InnerRelat.getLayoutParams();
			int newHeight=InnerParams.height-scrollY;
			if(newHeight>300){
				newHeight=300;
			}
			InnerParams.height=newHeight;
			InnerRelat.setLayoutParams(InnerParams);
			LastScrollY=scrollY;
		}
	}
	
	/**
	 * Returns the same fragment instances from fragmentsList, so each page keeps one fragment for
	 * as long as the adapter is used.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		@Override
		public int getCount() {
			return fragmentsList.size();
		}
		@Override
		public Fragment getItem(int arg0) {
			return fragmentsList.get(arg0);
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// Any exception, including a failed cast when the host is not MainTabActivity, is dropped
		// so that resuming still completes.
		try{
			MainTabActivity parent = (MainTabActivity) getActivity();
			// The deposit state is requested only while the tab at index 2 is current, and its
			// response is ignored here.
			if(parent.mTabHost.getCurrentTab()==2){
				new DataUtil().GetDepositState("B_SHOP", new TaskCallback() {
					
					@Override
					public void start() {
						
					}
					
					@Override
					public void processResp(String resp) {
						
					}
					
					@Override
					public void fail() {
						
					}
				}, getActivity());
			}
		}catch(Exception e){}
		
	}
}
