/*
 * Binds each order row of a list to up to four action buttons, a status badge and a group header
 * and footer, and runs the action each button stands for. iniview reads the row's comma-separated
 * "opsts" codes and gives each one a label and a click handler. A handler dials a number, opens
 * another activity, or shows a dialog whose Handler, on msg.what 1, starts a DataUtil request with
 * a TaskCallback. Each callback shows a progress dialog in start and dismisses it in processResp
 * or fail, and most of them call myNotify on result 0. Rows that share an "odid" form one group.
 * The header shows on the group's first row and the footer on its last. context must be a
 * FragmentActivity, because it is cast to FragmentActivity and to Activity.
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

public class OrderForAllAdapter extends MyBaseAdapter {

	/**
	 * Row maps, the same list handed to super, keyed by strings such as "opsts", "odid", "state",
	 * "paym" and the phone fields; every lookup in this class reads them as Strings.
	 */
	List<Map<String, Object>> data;
	Context context;
	/**
	 * The owner that myNotify reloads; it may be null, which turns reloads and refresh flags into
	 * no-ops.
	 */
	Fragment fragment;

	public OrderForAllAdapter(Context context,
			List<Map<String, Object>> data, int resource, String[] from,
			int[] to, Fragment fragment) {
		super(context, data, resource, from, to);
		this.data = data;
		this.context = context;
		this.fragment=fragment;
	}

	/**
	 * All four buttons are hidden first so a reused row view does not keep buttons from an earlier
	 * row. Each code then fills the next free slot and makes it visible. The closures capture this
	 * row's odid and phone strings, so a later tap acts on the order that was shown.
	 */
	@Override
	public void iniview(final View view,final int position,final List<? extends Map<String, ?>> data) {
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
		String opsts = (String) this.data.get(position).get("opsts");
		// Example: opsts "3,4,12" gives button1 "取消订单", button2 "联系船主" and button3 "订单打印", and
		// button4 stays GONE. An empty opsts splits to [""] and shows no buttons.
		String[] aopsts = opsts.split(",");
		int ti = 0;
		for (final String sopst:aopsts) {
			// Binding stops after four codes (ti 0 to 3) or at the first empty code, so anything
			// after an empty entry or beyond the fourth code is ignored.
			if (ti > 3 || sopst.equals("")) {
				break;
			}
			final String distel = (String) this.data.get(position).get("distel");
			final String mastel = (String) this.data.get(position).get("mastel");
			final String buytel = (String) this.data.get(position).get("buytel");
			final String odid = (String) this.data.get(position).get("odid");
			final String json = (String) this.data.get(position).get("json");
			TextView zffs = (TextView) view.findViewById(R.id.zffs);
			String paytpn = (String) this.data.get(position).get("paytpn");
			zffs.setTextColor(0xFFF94301);
			if (sopst.equals("1")) {
				btns[ti].setText("申请延后");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ApplyDelayed(odid, position);
					}
				});
			} else if (sopst.equals("2")) {
				btns[ti].setText("指派快递");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GiveGift(odid);
					}
				});
			} else if (sopst.equals("3")) {
				btns[ti].setText("取消订单");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callMerchant(odid);
					}
				});
			} else if (sopst.equals("4")) {
				btns[ti].setText("联系船主");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callDistribution(mastel);
					}
				});
			} else if (sopst.equals("5")) {
				btns[ti].setText("配送信息");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						customService(odid);
					}

				});
			} else if (sopst.equals("6")) {
				btns[ti].setText("订单发货");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						signPay(odid);
					}
				});
			} else if (sopst.equals("7")) {
				btns[ti].setText("联系商家");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						evaPay(buytel);
					}
				});
			} else if (sopst.equals("8")) {
				btns[ti].setText("订单结算");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the confirmation text from this row's "paym" and "coms" values,
						// separated by "<br />", for addCart's dialog.
						addCart(odid,
								"订单金额"+data.get(position).get("paym")+"<br />佣金金额"+data.get(position).get("coms"));
					}
				});
			} else if (sopst.equals("9")) {
				btns[ti].setText("赠送红包");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callPlatform(odid);
					}

				});
			} else if (sopst.equals("10")) {
				btns[ti].setText("联系买家");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						evaPay(buytel);
					}

				});
			} else if (sopst.equals("11")) {
				btns[ti].setText("联系平台");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						callPlatform();
					}
				});
			} else if (sopst.equals("12")) {
				btns[ti].setText("订单打印");
				btns[ti].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						print(odid);
					}
				});
			}
			btns[ti].setVisibility(View.VISIBLE);
			ti++;
		}

		ImageView state = (ImageView) view.findViewById(R.id.state);

		// Codes 2 to 8 each pick their own badge drawable; any other value, including an unknown
		// one, falls through to label19.
		String sstate = (String) this.data.get(position).get("state");
		if(sstate.equals("2")){
			state.setBackgroundResource(R.drawable.label15);
		}else if(sstate.equals("3")){
			state.setBackgroundResource(R.drawable.label16);
		}else if(sstate.equals("4")){
			state.setBackgroundResource(R.drawable.label5);
		}else if(sstate.equals("5")){
			state.setBackgroundResource(R.drawable.label17);
		}else if(sstate.equals("6")){
			state.setBackgroundResource(R.drawable.label18);
		}else if(sstate.equals("7")){
			state.setBackgroundResource(R.drawable.label7);
		}else if(sstate.equals("8")){
			state.setBackgroundResource(R.drawable.label13);
		}else {
			state.setBackgroundResource(R.drawable.label19);
		}

		// section is the first row with this odid. Example: odids A, A, B give a header on row 0
		// with no padding and a header on row 2 with a top padding of 10 * Configuration.DENSITY
		// pixels, and footers on rows 1 and 2.
		final int section = getPositionForSection((String) data.get(position).get("odid"));

		if (section == position) {
			title_lay.setVisibility(View.VISIBLE);
			if (position != 0) {
				title_lay.setPadding(0, (int)(10* Configuration.DENSITY), 0, 0);
			} else {
				title_lay.setPadding(0, 0, 0, 0);
			}

		} else {
			title_lay.setVisibility(View.GONE);
		}

		if (getPositionForLast((String) data.get(position).get("odid")) == position) {
			bottom_lay.setVisibility(View.VISIBLE);
		} else {
			bottom_lay.setVisibility(View.GONE);
		}

	}
	/**
	 * Reloads the owning fragment. fragment must be a MyOrderFragment, an
	 * OrderFragmentForExptel or null (no fragment to reload). Any other type throws
	 * ClassCastException on the cast.
	 */
	private void myNotify(){
		if(fragment instanceof MyOrderFragment)
			((MyOrderFragment)fragment).reLoad();
		else if(fragment != null)
			((OrderFragmentForExptel)fragment).reLoad();

	}
	/**
	 * Linear scan from the top that returns the first index whose "odid" equals id, or -1 if none
	 * does; each bound row repeats this scan.
	 */
	public int getPositionForSection(String id) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (String) data.get(i).get("odid");
			if (id.equals(sortStr)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Scans the whole list and keeps overwriting index, so it returns the last matching row, or -1
	 * when nothing matches.
	 */
	public int getPositionForLast(String id) {
		int index = -1;
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (String) data.get(i).get("odid");
			if (id.equals(sortStr)) {
				index = i;
			}
		}
		return index;
	}

	// 申请延后
	private void ApplyDelayed(final String odcode,final int position) {
		// The picker starts at the current time and uses it as the minimum, so an earlier moment
		// cannot be chosen; the chosen time goes to a listener bound to odcode.
		new SlideDateTimePicker.Builder(((FragmentActivity)context)
				.getSupportFragmentManager())
				.setListener(new MySlideDateTimeListener(odcode))
				.setInitialDate(new Date()).setMinDate(new Date()).build()
				.show();
	}
	/**
	 * Shared by MySlideDateTimeListener for both the confirmation text and the value sent to
	 * ApplyDelayed, so the user sees exactly the minute-precision string that is submitted.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	/**
	 * odid is the order tapped, so the request goes to that order even if the rows change before
	 * the user confirms.
	 */
	class MySlideDateTimeListener extends SlideDateTimeListener {
		String odid;
		public MySlideDateTimeListener(String odid) {
			this.odid=odid;
		}
		/**
		 * Asks for confirmation with the chosen time; on msg.what 1 the delay request is sent.
		 * Result 0 reloads the owner, other results toast the response's "data" text, and a body
		 * that is not valid JSON is ignored.
		 */
		@Override
		public void onDateTimeSet(final Date date) {
			DialogUtil.showDialogFromConfig(context, "请确认",
					"延后至：" + mFormatter.format(date), "延后的订单不能再进行延后",
					"取消", "确定", new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.what == 1) {
								new DataUtil().ApplyDelayed(
										odid,
										mFormatter.format(date),
										new TaskCallback() {
											Dialog dialog;

											@Override
											public void start() {
												dialog = DialogUtil
														.showProgressDialog(
																context, "", "");
											}

											@Override
											public void processResp(String resp) {
												// dialog is assigned in start, so this dismissal and
												// the one in fail depend on start having run first.
												dialog.dismiss();
												try {
													JSONObject obj = new JSONObject(
															resp);
													if (obj.getInt("result") == 0) {
														myNotify();
													} else {
														Toast.makeText(context,
																obj.getString("data"),
																Toast.LENGTH_SHORT)
																.show();
													}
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
			// Overriding onDateTimeCancel() is optional.
		}
	}

	// 指派快递
	private void GiveGift(String odcode) {
		// Marks the owner for refresh before leaving: both needflush slots for a MyOrderFragment,
		// or ifload for any other non-null fragment, which is cast to OrderFragmentForExptel.
		if(fragment instanceof MyOrderFragment){
			MyOrderFragment.needflush[0]=true;
			MyOrderFragment.needflush[1]=true;
		}else if(fragment != null){
			((OrderFragmentForExptel)fragment).ifload=true;
		}
		// OrderAppoint receives the order id under the extra key "oid".
		Intent intnet = new Intent(context, OrderAppoint.class);
		intnet.putExtra("oid", odcode);
		context.startActivity(intnet);
	}

	// 取消订单
	private void callMerchant(final String odcode) {
		// Confirms, then sends CancelOrder for odcode; result 0 reloads the owner, otherwise the
		// server's "data" message is toasted.
		DialogUtil.showDialogFromConfig(context, "提醒", "是否取消订单", "放弃", "确定",
				new Handler() {

					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if (msg.what == 1) {
							new DataUtil().CancelOrder(odcode, new TaskCallback() {
								Dialog dialog;

								@Override
								public void start() {
									dialog = DialogUtil.showProgressDialog(
											context, "", "正在取消订单...");
								}

								@Override
								public void processResp(String resp) {
									dialog.dismiss();
									try {
										JSONObject obj = new JSONObject(resp);
										if (obj.getInt("result") == 0) {
											myNotify();
										}else{
											Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
										}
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

	// 联系船主
	private void callDistribution(String phone) {
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call
		// itself.
		Intent intent = new Intent("android.intent.action.DIAL");
		Uri data = Uri.parse("tel:" + phone);
		intent.setData(data);
		context.startActivity(intent);

	}

	// 配送信息
	private void customService(String id) {
		// DistributionActivity receives the order id under the extra key "id".
		Intent intnet = new Intent(context, DistributionActivity.class);
		intnet.putExtra("id", id);
		context.startActivity(intnet);
	}

	// 订单发货
	private void signPay(final String odcode) {
		
		// Two requests in sequence. GetSendOutInfo fetches the shipping details and shows them. On
		// confirmation OrderSendOut is sent, and success reloads the owner and then toasts "发货成功".
		new DataUtil().GetSendOutInfo(odcode, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(context, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				// This response is parsed through JSonPrase.convert instead of new JSONObject, and
				// a JSONException here is printed rather than silently dropped.
				JSONObject obj = JSonPrase.convert(resp, (Activity)context);
				try {
					if(obj.getInt("result")==0){
					// obj is replaced by its nested "data" object, so tolm, coms, expn and exptel
					// are read from inside it.
					obj=obj.getJSONObject("data");
					DialogUtil.showDialogSendOutInfo(
							context,
							obj.getString("tolm"),
							obj.getString("coms"),
							obj.getString("expn"),
							obj.getString("exptel"),
							"取消",
							"确定", new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if (msg.what == 1) {
										new DataUtil().OrderSendOut(odcode,
												new TaskCallback() {
													// A second progress dialog for the send-out request;
													// the first one was already dismissed when the info
													// response arrived.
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
																Toast.makeText(context, "发货成功", Toast.LENGTH_SHORT).show();
															}else{
																Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
															}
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

		}
		 , (Activity) context);
		

	}

	// 联系商家
	private void evaPay(String phone) {
		Intent intent = new Intent("android.intent.action.DIAL");
		Uri data = Uri.parse("tel:" + phone);
		intent.setData(data);
		context.startActivity(intent);

	}

	// 结算支付
	private void pay(final String info,final String odcds) {
		// PayTask.pay blocks, so it runs in doInBackground; the progress dialog opens in
		// onPreExecute, and the result string reaches onPostExecute, which only calls super.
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

	// 订单结算
	private void addCart(final String odcode,final String content) {
		// The caller's content gets a confirmation question appended. On msg.what 1 OrderBalance
		// is sent; success toasts "添加结算" before reloading the owner, and failure toasts the
		// response's "data".
		DialogUtil.showDialogFromConfig(context, "提醒", content+"<br />确认金额无误，立即结算?",
				"取消", "确定", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					new DataUtil().OrderBalance(odcode
							, new TaskCallback() {
								Dialog dialog;
								@Override
								public void start() {
									dialog = DialogUtil.showProgressDialog(
											context, "", "正在结算...");
								}
								@Override
								public void processResp(String resp) {
									dialog.dismiss();
									try {
										JSONObject obj = new JSONObject(resp);
										if (obj.getInt("result") == 0) {
											Toast.makeText(context, "添加结算", Toast.LENGTH_SHORT).show();
											myNotify();
										}else{
											Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
										}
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

	// 赠送红包
	private void callPlatform(final String odcode) {
		// The gift dialog's msg.obj must be a string with at least two comma-separated parts. For
		// "x,y", ss[0] is "x" and ss[1] is "y", and both go to GiveGift. A string without a comma
		// makes ss[1] throw ArrayIndexOutOfBoundsException.
		DialogUtil.showDialogGift(context, "取消", "确定", new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					String[] ss = ((String) msg.obj).split(",");
					new DataUtil().GiveGift(odcode,ss[0], ss[1], new TaskCallback() {
						Dialog dialog;
						@Override
						public void start() {
							dialog = DialogUtil
									.showProgressDialog(context, "", "");
						}
						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
									myNotify();
								}else{
									Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
								}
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

	// 联系平台
	private void callPlatform() {
		// Dials the platform number from Configuration.servicetel; this no-argument overload is
		// separate from callPlatform(String), which sends a gift.
		Intent intent = new Intent("android.intent.action.DIAL");
		Uri data = Uri.parse("tel:" + Configuration.servicetel);
		intent.setData(data);
		context.startActivity(intent);

	}

	// 订单打印
	private void print(final String odcode) {
		// After confirmation sends OrderPrint. Success toasts the response's "message" field and
		// does not reload the list, and failure toasts "data" as the other handlers do.
		DialogUtil.showDialogFromConfig(context, "提醒", "是否订单打印？",
				"取消", "确定", new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					new DataUtil().OrderPrint(odcode, new TaskCallback() {
						Dialog dialog;

						@Override
						public void start() {
							dialog = DialogUtil.showProgressDialog(context,
									"", "正在打印...");
						}

						@Override
						public void processResp(String resp) {
							dialog.dismiss();
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getInt("result") == 0) {
									Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
								}else{
									Toast.makeText(context, obj.getString("data"), Toast.LENGTH_SHORT).show();
								}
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
}
