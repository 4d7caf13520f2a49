/*
 * Shows a shop's goods in two linked lists, with category names on the left and goods on the
 * right, under a tab strip that picks a top-level group. When IFLOAD is set at resume, loadData
 * fetches the shop home response and passes the goods array to goodsInfo_V2. It then refills
 * leftData and listviewData for the group "全部" and builds header images from the ad array. When
 * scrolling stops, the right list highlights its category on the left; tapping a category jumps
 * the right list, and a tab click rebuilds both lists. Finger moves on the right list report
 * vertical deltas to the parent fragment.
 */
package com.quariren.cszs.shop;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quariren.cszs.App;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.control.hidetop.OnScrollListener;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.entity.JsonEntity;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsFootUtil;
import com.quariren.cszs.util.GoodsInfo_V2;
import com.quariren.cszs.v2.MSRelease;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.zj.foot_city.view.PagerSlidingTabStrip_new;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsManagerFragment extends ShopInfo_item_top {
	/**
	 * Static, so one flag is shared by every instance: onResume clears it when it starts a load
	 * and onDestroy sets it again, so a fragment loads once per lifetime unless other code sets it
	 * true.
	 */
	public static boolean IFLOAD = true;// 是否重新加载
	TextView all_brand;// 全部品牌
	ListView leftlistview, rightlistview;
	GoodsInfo_V2 goodsInfo_V2;
	MyBaseAdapter leftAdapter;
	Button fbsp;
	protected MyBaseAdapter listviewAdapter1;
	private View rootView;
	PagerSlidingTabStrip_new tabs;
	/**
	 * These list objects are handed to the adapters when they are built, so every refresh clears
	 * and refills them in place and never reassigns them.
	 */
	private List<Map<String, Object>> listviewData = new ArrayList<Map<String, Object>>();
	/**
	 * Each entry carries a "name" and an "index" string; the index is parsed with Integer.parseInt
	 * as the right-list position where that category starts.
	 */
	private List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated and wired only once; later calls reuse it and first detach it from
		// its old parent, since a view cannot be added to a second parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.shopinfo_item1_v2, null);
			initListview(rootView);
			setV2View(rootView);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Set on every call; the touch handler checks it for null before reporting deltas.
		ScrollListener = (MainFragment) getParentFragment();
		return rootView;
	}

	/**
	 * Reset to 1 in onResume and increased after each successful response.
	 */
	int pagindex = 1;

	/**
	 * 加载数据
	 */
	private void loadData() {
		DataUtil dataUtil = new DataUtil();
		// The callback shows a progress dialog in start, and either processResp or fail dismisses
		// it.
		dataUtil.GetShopHomeV2(new TaskCallback() {

			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "");
			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					// Only result "0" is parsed; any other value skips straight to the empty-state
					// check below.
					if (obj.getString("result").equals("0")) {
						obj = obj.getJSONObject("data");
						JSONArray array = obj.getJSONArray("_agdlst");
						// Clearing first keeps a repeated load from duplicating rows.
						listviewData.clear();
						leftData.clear();
						pagindex += 1;

						goodsInfo_V2.initListview5(array);

						// Tab titles only exist after initListview5 has parsed the array; the
						// highlight and scroll position are reset so the first category is
						// selected.
						tabs.setViewPager(goodsInfo_V2.getTopTitle(), listener);
						index = 0;
						rightIndex = 0;
						listviewData.addAll(goodsInfo_V2
								.getEntityByIdn("全部"));

						leftData.addAll(goodsInfo_V2
								.getLeftTitle("全部"));
						leftAdapter.notifyDataSetChanged();

						// 头部图片加载
						topImgList = new ArrayList<JsonEntity>();
						array = obj.getJSONArray("_adlst");
						for (int i = 0; i < array.length(); i++) {
							JsonEntity tenty = new JsonEntity();
							JSONObject tobj = array.getJSONObject(i);
							tenty.setId(tobj.getString("adid"));
							tenty.setName(tobj.getString("adn"));
							tenty.setType(tobj.getString("adtp"));
							tenty.setUrl(tobj.getString("adp"));
							topImgList.add(tenty);
						}

						if (topImgList.size() > 0) {
							initTopView(rootView, topImgList);
						}

					}
				} catch (JSONException e) {
				}

				// Runs even after a failed result or a JSON error, so an empty list always gets
				// the no-data background and a transparent divider.
				if (listviewData.size() == 0) {
					rightlistview
							.setBackgroundResource(R.drawable.nodate2_);
					rightlistview.setDivider(getResources().getDrawable(
							R.color.transparent));
					listviewAdapter1.notifyDataSetChanged();
				} else {
					rightlistview.setBackgroundColor(Color.WHITE);
					listviewAdapter1.notifyDataSetChanged();
				}
				dialog.dismiss();
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, getActivity());
	}

	/**
	 * 初始化listview1
	 */
	protected void initListview(View view) {
		// Guards the one-time setup of adapter and listeners; the touch listener below is outside
		// the guard and replaced on each call.
		if (rightlistview == null) {
			rightlistview = (ListView) view.findViewById(R.id.rightlistview);
			fbsp = (Button) view.findViewById(R.id.fbsp);
			fbsp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), MSRelease.class);
					startActivity(intent);
				}
			});
			// Keys bind to view ids pairwise by position: gpurl to icon, gdn to name, spec to
			// type, and cp, pp and sovl to the ids of the same names.
			listviewAdapter1 = new MyBaseAdapter(getActivity(), listviewData, R.layout.shopinfo_item1_item_row_v2,
					new String[] { "gpurl", "gdn", "spec", "cp", "pp",
							"sovl" }, new int[] { R.id.icon, R.id.name,
							R.id.type, R.id.cp, R.id.pp, R.id.sovl }) {

				@Override
				public void iniview(View view, final int position,
						final List<? extends Map<String, ?>> data) {
					GoodsFootUtil.setGoodsState(view, data.get(position));
					try {
						// An exception here is only printed, so the row still gets its add_card
						// listener below.
						GoodsFootUtil.set(view, data.get(position).get("ats"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					TextView add_card = (TextView) view
							.findViewById(R.id.add_card);
					add_card.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									MSRelease.class);
							// Opens the release screen with the row's id, while the fbsp button
							// opens it with no id.
							intent.putExtra("id",
									(String) data.get(position).get("id"));
							startActivity(intent);
						}
					});
				}

			};
			listviewAdapter1.setViewBinder();
			rightlistview.setAdapter(listviewAdapter1);
			rightlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent = new Intent(getActivity(),
							MSRelease.class);
					intent.putExtra("id", (String) listviewData.get(position)
							.get("id"));
					startActivity(intent);
				}
			});
			// With pauseOnScroll true and pauseOnFling false, image loading pauses while the
			// finger drags the list but continues during a fling.
			rightlistview.setOnScrollListener(new PauseOnScrollListener(App
					.get().imageLoader, true, false) {

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					super.onScrollStateChanged(view, scrollState);
					// Picks the last category whose start index is at most rightIndex: with starts
					// 0, 5 and 12 and rightIndex 7, entries 0 and 1 match, so index ends as 1.
					if (scrollState == SCROLL_STATE_IDLE) {
						for (int i = 0; i < leftData.size(); i++) {
							int countIndex = Integer.parseInt((String) leftData
									.get(i).get("index"));
							if (rightIndex >= countIndex) {
								index = i;
							}
						}
						leftAdapter.notifyDataSetChanged();
						leftlistview.setSelection(index);
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					super.onScroll(view, firstVisibleItem, visibleItemCount,
							totalItemCount);

					// Recorded on every scroll but only read once scrolling goes idle.
					rightIndex = firstVisibleItem;

				}

			});

		}
		// The delta is measured from the ACTION_DOWN point, not the previous move, so each report
		// is the total drag so far; a positive delta means the finger moved up.
		rightlistview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = event.getY();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mStartY = y;
					break;
				case MotionEvent.ACTION_MOVE:
					final float mDeltaY = mStartY - y;
					if (mDeltaY > 0)// 上
					{
						ifUp = true;
					} else// 下
					{
						ifUp = false;
					}
					if (ScrollListener != null) {
						ScrollListener.onScroll((int) mDeltaY);
					}
					break;
				}
				// Returning false lets the list still scroll and handle clicks.
				return false;
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		if (IFLOAD) {
			IFLOAD = false;
			pagindex = 1;
			loadData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Lets the next instance of this fragment load again.
		IFLOAD = true;
	}

	private OnScrollListener ScrollListener = null;

	TextView release;

	/**
	 * Must run before loadData, since processResp uses goodsInfo_V2, tabs and leftAdapter;
	 * onCreateView calls it before onResume can.
	 */
	private void setV2View(View view) {
		goodsInfo_V2 = new GoodsInfo_V2();

		leftlistview = (ListView) view.findViewById(R.id.leftlistview);
		tabs = (PagerSlidingTabStrip_new) view.findViewById(R.id.tabs);
		/**
		 * 一级分类
		 */
		leftAdapter = new MyBaseAdapter(getActivity(), leftData,
				R.layout.classify_left_item, new String[] { "name" },
				new int[] { R.id.name }) {

			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {
				// The selected row gets the highlight and a padding of 10 and 15 scaled by
				// DENSITY, for example 20, 30, 20, 30 pixels at DENSITY 2; other rows get a
				// transparent background.
				if (position == index) {
					view.setBackgroundResource(R.drawable.classify_bg);
					view.setPadding((int) (10 * Configuration.DENSITY),
							(int) (15 * Configuration.DENSITY),
							(int) (10 * Configuration.DENSITY),
							(int) (15 * Configuration.DENSITY));
				} else {
					view.setBackgroundColor(0x00FFFFFF);
				}
			}
		};
		leftlistview.setAdapter(leftAdapter);
		leftlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Scrolls the right list to the tapped category's first goods row and moves the
				// highlight there.
				int countIndex = Integer.parseInt((String) leftData
						.get(position).get("index"));
				rightlistview.setSelection(countIndex);

				index = position;
				leftAdapter.notifyDataSetChanged();
			}
		});

	}

	/**
	 * 头部展示
	 */
	private List<JsonEntity> topImgList;

	/**
	 * The click parameter shadows the field of the same name, so the field is reached through
	 * GoodsManagerFragment.this.
	 */
	private PagerSlidingTabStrip_new.OnTabClickListener listener = new PagerSlidingTabStrip_new.OnTabClickListener() {

		@Override
		public void click(int index) {
			listviewData.clear();
			leftData.clear();
			GoodsManagerFragment.this.index = 0;
			rightIndex = 0;
			listviewData.addAll(goodsInfo_V2
					.getEntityByIdn(goodsInfo_V2.getTopTitle()[index]));

			leftData.addAll(goodsInfo_V2
					.getLeftTitle(goodsInfo_V2.getTopTitle()[index]));
			leftAdapter.notifyDataSetChanged();
			listviewAdapter1.notifyDataSetChanged();
			leftlistview.setSelection(0);
			rightlistview.setSelection(0);
		}

	};

	/**
	 * Position of the highlighted left row.
	 */
	int index = 0;
	float mStartY = 0;
	float mLastY = 0;
	int rightIndex = 0;
	float downY = -1.1F;
	boolean ifup = true;
	private boolean ifUp = true;

	/**
	 * ifup records whether the view is shown, so repeated calls don't restart the animation; this
	 * one slides the view up from one height below its place over 1000 ms and makes it visible at
	 * the end.
	 */
	public synchronized void show(final View view) {
		if (!ifup) {
			ifup = true;
			TranslateAnimation animationup = new TranslateAnimation(0, 0,
					view.getHeight(), 0);
			animationup.setInterpolator(new OvershootInterpolator());
			animationup.setDuration(1000);
			animationup.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.VISIBLE);
				}
			});
			view.startAnimation(animationup);
		}

	}

	/**
	 * Slides the view down by twice its height over 1500 ms and sets it GONE when the animation
	 * ends.
	 */
	public synchronized void hidden(final View view) {
		if (ifup) {
			ifup = false;
			TranslateAnimation animationdown = new TranslateAnimation(0, 0, 0,
					view.getHeight() * 2);
			animationdown.setInterpolator(new OvershootInterpolator());
			animationdown.setDuration(1500);
			animationdown.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					view.setVisibility(View.GONE);
				}
			});
			view.startAnimation(animationdown);
		}
	}

}
