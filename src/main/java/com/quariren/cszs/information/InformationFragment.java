package com.quariren.cszs.information;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;
import com.zj.foot_city.view.PagerSlidingTabStrip_new;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The 资讯 tab of MainTabActivity. It loads the article types (data._tplst: tpid, tpn and the
 * article count num) and shows one InformationListFragment page per type, under a tab strip with
 * the type names.
 */
public class InformationFragment extends NormalFragment {
	private View rootView;
	ViewPager mPager;
	PagerSlidingTabStrip_new tabs;
	List<Fragment> fragmentsList = new ArrayList<Fragment>();
	String[] titles = new String[0];
	MyPagerAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once. The types are loaded with it, and again on a later visit
		// only if no type arrived before.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.information_fragment, null);
			tabs = (PagerSlidingTabStrip_new) rootView.findViewById(R.id.tabs);
			mPager = (ViewPager) rootView.findViewById(R.id.pager);
			adapter = new MyPagerAdapter(getChildFragmentManager());
			mPager.setAdapter(adapter);
			mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// The strip can only be told of a tap, so a swipe taps the matching tab. Its
					// click sets the page already shown, which selects nothing again.
					View strip = tabs.getChildAt(0);
					if (strip instanceof ViewGroup && ((ViewGroup) strip).getChildAt(position) != null) {
						((ViewGroup) strip).getChildAt(position).performClick();
					}
				}
			});
			load();
		} else if (fragmentsList.size() == 0) {
			load();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setTopText("资讯");
	}

	private void load() {
		new DataUtil().GetInformationTypeAndNum(new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				JSONObject obj = JSonPrase.convert(resp, getActivity());
				if (obj == null) {
					return;
				}
				try {
					if (obj.getInt("result") == 0) {
						JSONArray array = obj.getJSONObject("data").getJSONArray("_tplst");
						// The pages are set once: the pager keeps its fragments by position.
						if (fragmentsList.size() > 0) {
							return;
						}
						titles = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							JSONObject type = array.getJSONObject(i);
							String num = type.optString("num");
							// The count follows the name when the reply has one, e.g. "行业(12)".
							if (num.equals("")) {
								titles[i] = type.getString("tpn");
							} else {
								titles[i] = type.getString("tpn") + "(" + num + ")";
							}
							fragmentsList.add(InformationListFragment.newInstance(type.getString("tpid")));
						}
						adapter.notifyDataSetChanged();
						tabs.setViewPager(titles, listener);
						if (fragmentsList.size() == 0) {
							mPager.setBackgroundResource(R.drawable.nodata_);
						} else {
							mPager.setBackgroundColor(0xffffffff);
							mPager.setCurrentItem(0);
						}
					} else {
						Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, getActivity());
	}

	/**
	 * A tap on a type name shows that type's page.
	 */
	private PagerSlidingTabStrip_new.OnTabClickListener listener = new PagerSlidingTabStrip_new.OnTabClickListener() {

		@Override
		public void click(int index) {
			mPager.setCurrentItem(index);
		}
	};

	/**
	 * Serves pages straight from fragmentsList. The count follows the list size.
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
}
