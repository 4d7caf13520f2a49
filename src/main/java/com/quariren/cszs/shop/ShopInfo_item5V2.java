/*
 * Fetches the shop's header settings from the server, keeps four of them as strings, and only
 * after they arrive finds the screen's rows and binds their click handlers. Most rows open another
 * screen, and two of them first wait for a GetDepositState response. The sov switch and its two
 * amount fields are saved through OpenVouchers. submit() sends the typed amounts, and open2()
 * sends them when switching off. A successful save calls loadData() again, which re-reads the
 * settings and rebinds every view from the server's values.
 */
package com.quariren.cszs.shop;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.promotion.DYQFragmentActivity;
import com.quariren.cszs.promotion.DZFragmentActivity;
import com.quariren.cszs.promotion.LJFragmentActivity;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;
import com.quariren.cszs.v2.ActivityGoodsManagerActivity;
import com.quariren.cszs.v2.CouponsManagerActivity;
import com.quariren.cszs.v2.HYJBAcitivity;
import com.quariren.cszs.v2.HYZDAcitivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo_item5V2 extends NormalFragment {
	private View rootView;

	/**
	 * Raw string values from the "data" object of the shop header response; isov equal to "1"
	 * means the sov switch is shown as open. They stay null until the first response arrives, and
	 * initListview reads isov, so it must not run before that.
	 */
	private String istua, isov, least, mny;

	int pagindex = 1;
	LinearLayout active_lay, yyms_lay, tjsp_lay, yhtc_lay, cxhd_lay, gift_lay,sov_lay
			,shjt_lay,hyjb_lay,zdhy_lay;
	LinearLayout sov_text_lay;
	ImageView sov_switch;
	LinearLayout dhdz_lay,ljfl_lay;
	LinearLayout csdyq_lay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across view re-creation. If it is still attached to an earlier
		// container it is detached first, because a view that already has a parent cannot be added
		// to another one.
		if (rootView == null)
			rootView = inflater.inflate(R.layout.shopinfo_item5_v2, null);
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		// Every view creation requests the settings again. Views are bound only in the callback,
		// so the rows do nothing until the response arrives.
		loadData();

		return rootView;
	}

	private void loadData() {
		new DataUtil().GetShopHead("", new TaskCallback() {
			@Override
			public void processResp(String resutl) {
				try {
					// When convert yields null nothing is read or bound. A missing key throws
					// JSONException, which is only printed, so the fields read before it keep
					// their new values and the views are not rebound.
					JSONObject json = JSonPrase.convert(resutl, getActivity());
					if (json != null) {
						JSONObject shop = json.getJSONObject("data");
						istua = shop.getString("istua");
						isov = shop.getString("isov");
						least = shop.getString("least");
						mny = shop.getString("mny");
						// Binding runs on each successful load, so after a save the same views get
						// their listeners set again and the switch display follows the freshly
						// read isov.
						initListview(rootView);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void start() {
			}

			@Override
			public void fail() {
			}
		}, getActivity());
	}

	protected void initListview(View view) {

		active_lay = (LinearLayout) view.findViewById(R.id.active_lay);
		csdyq_lay = (LinearLayout) view.findViewById(R.id.csdyq_lay);
		dhdz_lay = (LinearLayout) view.findViewById(R.id.dhdz_lay);
		ljfl_lay = (LinearLayout) view.findViewById(R.id.ljfl_lay);
		yyms_lay = (LinearLayout) view.findViewById(R.id.yyms_lay);
		tjsp_lay = (LinearLayout) view.findViewById(R.id.tjsp_lay);
		yhtc_lay = (LinearLayout) view.findViewById(R.id.yhtc_lay);
		sov_text_lay = (LinearLayout) view.findViewById(R.id.sov_text_lay);
		gift_lay = (LinearLayout) view.findViewById(R.id.gift_lay);
		cxhd_lay = (LinearLayout) view.findViewById(R.id.cxhd_lay);
		sov_lay = (LinearLayout) view.findViewById(R.id.sov_lay);
		shjt_lay = (LinearLayout) view.findViewById(R.id.shjt_lay);
		hyjb_lay = (LinearLayout) view.findViewById(R.id.hyjb_lay);
		zdhy_lay = (LinearLayout) view.findViewById(R.id.zdhy_lay);

		sov_switch = (ImageView) view.findViewById(R.id.sov_switch);

		view.findViewById(R.id.submit).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submit();
					}
				});
		// Amounts are copied into the fields only when the switch is open. When it is closed the
		// fields keep whatever text they held and are hidden.
		if (isov.equals("1")) {
			sov_switch.setBackgroundResource(R.drawable.switch_open);
			sov_text_lay.setVisibility(View.VISIBLE);
			((EditText) view.findViewById(R.id.mny)).setText(mny);
			((EditText) view.findViewById(R.id.least)).setText(least);
		} else {
			sov_switch.setBackgroundResource(R.drawable.switch_close);
			sov_text_lay.setVisibility(View.GONE);
		}

		sov_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing goes straight to the server through open2(). Opening only changes isov
				// and the display locally, and nothing is sent until the submit button passes
				// validation.
				if (isov.equals("1"))
					open2();
				else {
					isov = "1";
					sov_switch.setBackgroundResource(R.drawable.switch_open);
					sov_text_lay.setVisibility(View.VISIBLE);
				}

			}
		});
		active_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ActiveActivity.class);
				startActivity(intent);
			}
		});
		dhdz_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The target screen opens when any response arrives, whatever its content; on
				// failure nothing happens and no screen opens.
				new DataUtil().GetDepositState("B_PROMP_DZ", new TaskCallback() {
					
					@Override
					public void start() {
					}
					
					@Override
					public void processResp(String resutl) {
						Intent intent = new Intent(getActivity(),
								DZFragmentActivity.class);
						startActivity(intent);
					}
					
					@Override
					public void fail() {
					}
				}, getActivity());
				
			}
		});
		ljfl_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DataUtil().GetDepositState("B_PROMP_LJ", new TaskCallback() {
					
					@Override
					public void start() {
					}
					
					@Override
					public void processResp(String resutl) {
						Intent intent = new Intent(getActivity(),
								LJFragmentActivity.class);
						startActivity(intent);
					}
					
					@Override
					public void fail() {
					}
				}, getActivity());
				
			}
		});
		csdyq_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DYQFragmentActivity.class);
					startActivity(intent);
				
			}
		});
		
		yyms_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// All three rows open the same goods manager screen and differ only in the "ats"
				// extra: "1", "2" or "3".
				Intent intent = new Intent();
				intent.putExtra("ats", "1");
				intent.setClass(getActivity(), ActivityGoodsManagerActivity.class);
				startActivity(intent);

			}
		});
		tjsp_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("ats", "2");
				intent.setClass(getActivity(), ActivityGoodsManagerActivity.class);
				startActivity(intent);

			}
		});
		yhtc_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("ats", "3");
				intent.setClass(getActivity(), ActivityGoodsManagerActivity.class);
				startActivity(intent);
			}
		});

		cxhd_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		shjt_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CouponsManagerActivity.class);
				startActivity(intent);
			}
		});
		gift_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), GiftActivity.class);
				startActivity(intent);

			}
		});
		hyjb_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HYJBAcitivity.class);
				startActivity(intent);

			}
		});
		zdhy_lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),HYZDAcitivity.class);
				startActivity(intent);

			}
		});

	}

	/**
	 * 提交
	 */
	private void submit() {
		// Each amount must parse as a float of at least 1: "0.5" is rejected with a toast, while
		// "1" and "2.5" pass. Empty or non-numeric text throws NumberFormatException and is
		// reported with the empty-field message. Checking stops at the first bad field, so the
		// minimum amount is checked only after the first amount is valid.
		try {
			if (Float.parseFloat(((EditText) rootView.findViewById(R.id.mny))
					.getText().toString()) < 1) {
				Toast.makeText(getActivity(), "抵用金额必须大于1", Toast.LENGTH_SHORT)
						.show();
				return;
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			Toast.makeText(getActivity(), "抵用金额不能为空",
					Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			if (Float.parseFloat(((EditText) rootView
					.findViewById(R.id.least)).getText().toString()) < 1) {
				Toast.makeText(getActivity(), "起用金额必须大于1",
						Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (NumberFormatException e) {
			Toast.makeText(getActivity(), "起用金额不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// The first argument "1" switches the feature on. The raw field text is sent, not the
		// parsed floats.
		new DataUtil().OpenVouchers(
				"1",
				((EditText) rootView.findViewById(R.id.mny)).getText()
						.toString(),
				((EditText) rootView.findViewById(R.id.least)).getText()
						.toString(), new TaskCallback() {
					// Created in start() and dismissed in processResp() and fail(), so those two
					// callbacks rely on start() having run first.
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(getActivity(),
								"", "");
					}

					@Override
					public void processResp(String resutl) {
						dialog.dismiss();
						try {
							JSONObject json = new JSONObject(resutl);
							// A "result" of "0" counts as success and triggers a reload. Any other
							// value shows the server's "data" string as the message. A
							// JSONException here is only printed, after the dialog has already
							// closed.
							if (json.getString("result").equals("0")) {
								Toast.makeText(getActivity(),
										"评论送券设置成功", Toast.LENGTH_SHORT)
										.show();
								loadData();
							} else {
								Toast.makeText(getActivity(),
										json.getString("data"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void fail() {
						dialog.dismiss();
					}
				}, getActivity());
	}

	/**
	 * 切换搭配活动开关
	 */
	private void open1() {
		if (istua.equals("1"))
			istua = "0";
		else
			istua = "1";
		new DataUtil().OpenTieUpActivity(istua, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "");
			}

			@Override
			public void processResp(String resutl) {
				dialog.dismiss();
				loadData();
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, getActivity());
	}

	/**
	 * 关闭评论送券
	 */
	private void open2() {
		// Acts only while the switch is open. isov becomes "0" before the request, so a click on
		// the row while the request is pending takes the local opening path. fail() restores "1",
		// while a response of any content reloads the settings.
		if (isov.equals("1")) {
			isov = "0";
			// The current field text is sent along with the "0" flag, whether or not it passed
			// submit()'s checks.
			new DataUtil().OpenVouchers(
					isov,
					((EditText) rootView.findViewById(R.id.mny)).getText()
							.toString(),
					((EditText) rootView.findViewById(R.id.least)).getText()
							.toString(), new TaskCallback() {
						Dialog dialog;

						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(
									getActivity(), "", "");
						}

						@Override
						public void processResp(String resutl) {
							dialog.dismiss();
							loadData();
						}

						@Override
						public void fail() {
							dialog.dismiss();
							isov = "1";
						}
					}, getActivity());
		}
	}
}
