/*
 * Binds each order row, a map held in data, to a list item view. The comma-separated codes under
 * "opsts" become up to four action buttons. Each button dials a number, opens another activity, or
 * asks for confirmation and sends a DataUtil request. A request answered with result 0 makes
 * myNotify reload the owning fragment. Header and footer layouts appear only on the first and last
 * rows of a run that shares the same "odid". The code casts context to FragmentActivity or
 * Activity and fragment to one of two fragment types, so both must be those types.
 */
package com.quariren.cszs.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderForExptelAdapter extends MyBaseAdapter {

	/**
	 * One shared formatter serves both the confirmation text and the value sent in the delay
	 * request, so the date the user sees is exactly the string that is submitted.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");

	/**
	 * Same list as the superclass's; rows are read by key ("opsts", "paytpn", "mastel", "buytel",
	 * "odid", "paym", "coms", "choose"), and the casts require String values, with a Boolean under
	 * "choose".
	 */
	List<Map<String, Object>> data;
	Context context;
	/**
	 * Read by myNotify and GiveGift, which cast it to MyOrderFragment or, otherwise, to
	 * OrderFragmentForExptel.
	 */
	Fragment fragment;

	public OrderForExptelAdapter(Context context,
			List<Map<String, Object>> data, int resource, String[] from,
			int[] to, Fragment fragment) {
		super(context, data, resource, from, to);
		this.data = data;
		this.context = context;
		this.fragment = fragment;
	}

	/**
	 * Row views can be reused for other positions, so every button is hidden first and only
	 * re-shown for this row's codes; otherwise buttons from a previous row would linger.
	 */
	@Override
	public void iniview(View view, final int position,
			List<? extends Map<String, ?>> data) {
		LinearLayout title_lay = (LinearLayout) view
				.findViewById(R.id.title_lay);
		LinearLayout bottom_lay = (LinearLayout) view
				.findViewById(R.id.bottom_lay);
		TextView button1 = (TextView) view.findViewById(R.id.button1);
		TextView button2 = (TextView) view.findViewById(R.id.button2);
		TextView button3 = (TextView) view.findViewById(R.id.button3);
		TextView button4 = (TextView) view.findViewById(R.id.button4);
		button1.setVisibility(View.GONE);
		button2.setVisibility(View.GONE);
		button3.setVisibility(View.GONE);
		button4.setVisibility(View.GONE);
		TextView[] btns = { button1, button2, button3, button4 };
		// Must be non-null, or the split below throws; for example "3,4" yields two buttons.
		String opsts = (String) this.data.get(position).get("opsts");

		TextView zffs = (TextView) view.findViewById(R.id.zffs);
		String paytpn = (String) this.data.get(position).get("paytpn");
		// A substring test on the payment-type text picks one of two text colours; a null "paytpn"
		// would throw here.
		if (paytpn.indexOf("支付宝") > -1) {
			zffs.setTextColor(0xfff94301);
		} else {
			zffs.setTextColor(0xff929292);
		}

		// Codes fill buttons left to right. For "3,4,8", button1 cancels, button2 dials the owner
		// number and button3 settles. The loop stops after four buttons or at the first empty
		// piece, so "" gives no buttons and "1,,2" gives only one.
		String[] aopsts = opsts.split(",");
		int ti = 0;
		for (final String sopst : aopsts) {
			if (ti > 3)
				break;
			if (sopst.equals(""))
				break;
			// Values are copied into final locals so the anonymous listeners below can capture
			// them for this row.
			final String s = (String) this.data.get(position).get("distel");
			final String mastel = (String) this.data.get(position).get("mastel");
			final String buytel = (String) this.data.get(position).get("buytel");
			final String odid = (String) this.data.get(position).get("odid");
			final String s1= (String) this.data.get(position).get("json");
			// Each listener closes over this row's odid, phone or position, so a click acts on the
			// row as bound at this moment.
			if (sopst.equals("1")) {// 申请延后
				btns[ti].setText("申请延后");				
				btns[ti].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ApplyDelayed(odid, position);
					}
				});
			} else if (sopst.equals("2")) {// 指派快递
				btns[ti].setText("指派快递");
				btns[ti].setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						GiveGift(odid);
						
					}
				});
			} else if (sopst.equals("3")) {// 取消订单
				btns[ti].setText("取消订单");
				btns[ti].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						callMerchant(odid);
					}
				});
			} else if (sopst.equals("4")) {// 联系船主
				btns[ti].setText("联系船主");
				btns[ti].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						callDistribution(mastel);
					}

				});
			} else if (sopst.equals("5")) {// 配送信息
				btns[ti].setText("配送信息");
				btns[ti].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						customService(odid);
					}

				});
			} else if (sopst.equals("6")) {// 订单发货
				btns[ti].setText("订单发货");
				btns[ti].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						signPay(odid);
					}
				});
			} else if (sopst.equals("7")) {// 联系买家
				btns[ti].setText("联系买家");
				btns[ti].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						evaPay(buytel);
					}

				});
			} else if (sopst.equals("8")) {// 订单结算
				btns[ti].setText("订单结算");
				btns[ti].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The confirmation message is built from this row's order amount ("paym")
						// and commission ("coms"), joined with a <br /> tag.
						addCart(odid, "订单金额" + data.get(position).get("paym")
								+ "<br />佣金金额" + data.get(position).get("coms"));
					}

				});
			} else if (sopst.equals("9")) {// 赠送红包
				btns[ti].setText("赠送红包");
				btns[ti].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						callPlatform(odid);
					}

				});
			}
			btns[ti].setVisibility(View.VISIBLE);
			ti++;
		}

		ImageView state = (ImageView) view.findViewById(R.id.state);

		// Unboxing means a missing "choose" value throws; true and false pick between two
		// drawables.
		Boolean sstate = (Boolean) this.data.get(position).get("choose");
		if (sstate) {
			state.setBackgroundResource(R.drawable.but_bg2);
		} else {
			state.setBackgroundResource(R.drawable.but_bg1);
		}
		// The header shows only when this row is the first with its odid. With odids A, A, B,
		// positions 0 and 2 show it, and position 2 also gets a top padding of 10 density-scaled
		// pixels.
		int section = getPositionForSection((String) data.get(position).get(
				"odid"));

		if (section == position) {
			title_lay.setVisibility(View.VISIBLE);
			if (position != 0)
				title_lay
						.setPadding(0, (int) (10 * Configuration.DENSITY), 0, 0);
			else
				title_lay.setPadding(0, 0, 0, 0);
		} else {
			title_lay.setVisibility(View.GONE);
		}

		// The footer shows only on the last row of the odid's run, so with odids A, A, B positions
		// 1 and 2 show it.
		if (getPositionForLast((String) data.get(position).get("odid")) == position) {
			bottom_lay.setVisibility(View.VISIBLE);
		} else {
			bottom_lay.setVisibility(View.GONE);
		}
	}

	/**
	 * Any fragment that is not a MyOrderFragment is cast to OrderFragmentForExptel, so a third
	 * fragment type would throw ClassCastException here.
	 */
	private void myNotify() {
		if (fragment instanceof MyOrderFragment) {
			((MyOrderFragment) fragment).reLoad();
		} else {
			((OrderFragmentForExptel) fragment).reLoad();
		}
	}

	/**
	 * Linear scan that stops at the first match and returns -1 when no row has the id; the header
	 * logic assumes rows with equal odid are contiguous.
	 */
	public int getPositionForSection(String id) {
		int r = -1;
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (String) data.get(i).get("odid");
			if (id.equals(sortStr)) {
				r = i;
				break;
			}
		}
		return r;
	}

	/**
	 * Scans the whole list without stopping, so the last matching index wins; -1 means no match.
	 */
	public int getPositionForLast(String id) {
		int r = -1;
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (String) data.get(i).get("odid");
			if (id.equals(sortStr)) {
				r = i;
			}
		}
		return r;
	}

	/**
	 * The picker starts at, and cannot go earlier than, the current time; the listener gets the
	 * position rather than odcode and looks the order up again when a date is chosen.
	 */
	private void ApplyDelayed(String odcode, int position) {
		new SlideDateTimePicker.Builder(((FragmentActivity) context)
				.getSupportFragmentManager())
				.setListener(new MySlideDateTimeListener(position))
				.setInitialDate(new Date())
				.setMinDate(new Date())
				.build()
				.show();
	}

	/**
	 * Holds a list index, not an order id; the odid is read from data at that index only after the
	 * user confirms.
	 */
	class MySlideDateTimeListener extends SlideDateTimeListener {
		int index;

		public MySlideDateTimeListener(int index) {
			this.index = index;
		}

		@Override
		public void onDateTimeSet(final Date date) {
			// A second, confirmation step follows the picker; the handler treats msg.what == 1 as
			// the go-ahead and ignores any other value.
			DialogUtil.showDialogFromConfig(context, "请确认",
					"延后至：" + mFormatter.format(date), "延后的订单不能再进行延后",
					"取消", "确定", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								// The date goes out in the same "yyyy-MM-dd HH:mm" form shown in
								// the dialog.
								new DataUtil().ApplyDelayed((String) data.get(index).get("odid"),
										mFormatter.format(date), new TaskCallback() {
											Dialog dialog;

											@Override
											public void start() {
												dialog = DialogUtil
														.showProgressDialog(
																context, "",
																"");
											}

											@Override
											public void processResp(String resp) {
												// The dialog field is assigned in start, so
												// processResp and fail depend on start having been
												// called first.
												dialog.dismiss();
												try {
													JSONObject obj = new JSONObject(
															resp);
													// Result 0 reloads the fragment; any other result
													// shows the server's "data" text; a malformed
													// response is swallowed with no feedback.
													if (obj.getInt("result") == 0) {
														myNotify();
													} else
														Toast.makeText(context,
																obj.getString("data"),
																Toast.LENGTH_SHORT)
																.show();

												} catch (JSONException e) {

												}
											}

											@Override
											public void fail() {
												dialog.dismiss();
											}
										}, (Activity) context);
							}
						}
					});
		}

		@Override
		public void onDateTimeCancel() {

		}
	}

	/**
	 * The flags are set before the activity starts so the owning fragment knows to reload when the
	 * user comes back; the order id travels under the "oid" extra.
	 */
	private void GiveGift(String odcode) {
		if (fragment instanceof MyOrderFragment) {
			MyOrderFragment.needflush[0] = true;
			MyOrderFragment.needflush[1] = true;
		}
		else
			((OrderFragmentForExptel) fragment).ifload = true;
		Intent intnet = new Intent(context, OrderAppoint.class);
		intnet.putExtra("oid", odcode);
		context.startActivity(intnet);
	}

	// 取消订单
	private void callMerchant(final String odcode) {
		// The order is cancelled only after the user confirms with what == 1; success reloads the
		// list and failures show the server's message.
		DialogUtil.showDialogFromConfig(this.context, "提醒", "是否取消订单", "放弃",
				"确定", new Handler() {
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {
							new DataUtil().CancelOrder(odcode,
									new TaskCallback() {
										Dialog dialog;

										@Override
										public void start() {
											dialog = DialogUtil
													.showProgressDialog(
															context, "",
															"正在取消订单...");
										}

										@Override
										public void processResp(String resp) {
											dialog.dismiss();
											try {
												JSONObject obj = new JSONObject(
														resp);
												if (obj.getInt("result") == 0) {
													myNotify();
												} else
													Toast.makeText(context,
															obj.getString("data"),
															Toast.LENGTH_SHORT)
															.show();

											} catch (JSONException e) {

											}
										}

										@Override
										public void fail() {
											dialog.dismiss();
										}
									}, (Activity) context);
						}
					};
				});

	}

	// 联系船主
	private void callDistribution(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in but places no call, so the app
		// needs no call permission.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phone);
		intent.setData(data);
		context.startActivity(intent);
	}

	// 配送信息
	private void customService(String id) {
		// Opens the delivery screen for this order, passing the order id as the "id" extra.
		Intent intnet = new Intent(context, DistributionActivity.class);
		intnet.putExtra("id", id);
		context.startActivity(intnet);
	}

	// 订单发货
	private void signPay(final String odcode) {
		// Makes two requests in order: it fetches the shipping details, shows them for
		// confirmation, and only then sends OrderSendOut. A non-zero result on the first request
		// shows nothing.
		new DataUtil().GetSendOutInfo(odcode, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(context, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				JSONObject obj = JSonPrase.convert(resp, (Activity) context);
				try {
					if (obj.getInt("result") == 0) {
						// The fields "tolm", "coms", "expn" and "exptel" must all be present in
						// "data"; a missing one lands in the catch and no dialog appears.
						obj = obj.getJSONObject("data");
						DialogUtil.showDialogSendOutInfo(context,
								obj.getString("tolm"), obj.getString("coms"),
								obj.getString("expn"), obj.getString("exptel"),
								"取消", "确定", new Handler() {
									@Override
									public void handleMessage(Message msg) {
										super.handleMessage(msg);
										if (msg.what == 1) {
											new DataUtil()
													.OrderSendOut(
															odcode,
															new TaskCallback() {
																// This dialog shadows the outer one, which was
																// already dismissed when the first response arrived.
																Dialog dialog;

																@Override
																public void start() {
																	dialog = DialogUtil
																			.showProgressDialog(
																					context,
																					"",
																					"");
																}

																@Override
																public void processResp(
																		String resp) {
																	dialog.dismiss();
																	try {
																		JSONObject obj = new JSONObject(
																				resp);
																		if (obj.getInt("result") == 0) {
																			myNotify();
																		} else
																			Toast.makeText(
																					context,
																					obj.getString("data"),
																					Toast.LENGTH_SHORT)
																					.show();

																	} catch (JSONException e) {

																	}
																}

																@Override
																public void fail() {
																	dialog.dismiss();
																}
															},
															(Activity) context);
										}
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, (Activity) context);

	}

	// 联系买家
	private void evaPay(String phone) {
		// Same dial-only behaviour as callDistribution, here with the buyer's number.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phone);
		intent.setData(data);
		context.startActivity(intent);
	}

	private void pay(final String info, final String odcds) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			Dialog dialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				dialog = DialogUtil.showProgressDialog(context, "", "正在付款...");
			}

			@Override
			protected String doInBackground(Void... params) {
				PayTask alipay = new PayTask((Activity) context);
				String result = alipay.pay(info);
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			}
		};
		task.execute();
	}

	// 添加结算
	private void addCart(final String odcode, String content) {
		// The user confirms the amounts built in iniview; on result 0 a toast is shown before the
		// fragment reloads, so it appears even as the list refreshes.
		DialogUtil.showDialogFromConfig(this.context, "提醒", content
				+ "<br />确认金额无误，立即结算？", "取消", "确定", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					new DataUtil().OrderBalance(odcode, new TaskCallback() {
						Dialog dialog;

						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(context, "",
									"正在结算...");
						}

						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
									Toast.makeText(context, "添加结算",
											Toast.LENGTH_SHORT).show();
									myNotify();
								} else
									Toast.makeText(context,
											obj.getString("data"),
											Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {

							}
						}

						@Override
						public void fail() {
							dialog.dismiss();
						}
					}, (Activity) context);
				}
			};
		});
	}

	// 红包
	private void callPlatform(final String odcode) {
		// The gift dialog hands back msg.obj as a comma-separated string. For example "5,10" gives
		// s[0] = "5" and s[1] = "10", and these are passed on to GiveGift; fewer than two parts
		// would throw ArrayIndexOutOfBoundsException.
		DialogUtil.showDialogGift(this.context, "取消", "确定", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String ss = (String) msg.obj;
					String[] s = ss.split(",");
					new DataUtil().GiveGift(odcode, s[0], s[1],
							new TaskCallback() {
								Dialog dialog;

								@Override
								public void start() {
									dialog = DialogUtil.showProgressDialog(
											context, "", "");
								}

								// As with the other requests, result 0 reloads the list and
								// anything else shows the server's "data" message.
								@Override
								public void processResp(String resp) {
									dialog.dismiss();
									try {
										JSONObject obj = new JSONObject(resp);

										if (obj.getInt("result") == 0) {
											myNotify();
										} else
											Toast.makeText(context,
													obj.getString("data"),
													Toast.LENGTH_SHORT).show();
									} catch (JSONException e) {
									}
								}

								@Override
								public void fail() {
									dialog.dismiss();
								}
							}, (Activity) context);
				}
			};
		});
	}
}
