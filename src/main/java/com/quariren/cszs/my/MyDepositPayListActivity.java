/*
 * Lists the member's deposit payment orders for module B_ALL and lets each order be paid again.
 * onCreate binds the list and calls LoadInfo, which parses each order and its nested detail items
 * into maps and hands them to DepositListAdapter. Each row holds a nested list driven by
 * DepositMoneyAdapter for that order's detail items. A row's pay button calls payDeposit with the
 * order's pdid, and the server reply chooses Alipay or WeChat Pay through PayUtil.
 */
package com.quariren.cszs.my;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.control.ListViewFuns;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.PayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyDepositPayListActivity extends BaseActivity {
	/**
	 * One map per order with keys pdid, ptp, mny, state and _detaillst; the last holds a list of
	 * maps keyed name, mny and desc. Only LoadInfo fills it.
	 */
	List<Map<String, Object>> depositList = new ArrayList<Map<String, Object>>();

	DepositListAdapter adapter;

	ListView lvDeposit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_deposit_pay_list);

		setTopText("我的保证金订单");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		lvDeposit = (ListView) findViewById(R.id.lv_deposit_pay);
		LoadInfo();
	}

	/**
	 * Appends the parsed orders to depositList and builds a new adapter only after the whole array
	 * has parsed.
	 */
	private void LoadInfo() {
		new DataUtil().GetDepositPayList("B_ALL", new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(MyDepositPayListActivity.this, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					final JSONObject obj = new JSONObject(resp);
					String success = obj.getString("result");
					// result is compared as text, so only "0" counts as success; other codes leave
					// the list empty and show no message.
					if (success.equals("0")) {
						JSONObject data = obj.getJSONObject("data");
						JSONArray paylst = data.getJSONArray("_paylst");
						// A missing key in any order throws JSONException. The adapter is set
						// after the loop, so in that case nothing is shown, not even orders that
						// parsed.
						for (int i = 0; i < paylst.length(); i++) {
							JSONObject pay = paylst.getJSONObject(i);
							Map<String, Object> tm = new HashMap<String, Object>();
							tm.put("pdid", pay.getString("pdid"));
							tm.put("ptp", pay.getString("ptp"));
							tm.put("mny", pay.getString("mny"));
							tm.put("state", pay.getString("state"));

							List<Map<String, Object>> mnyList = new ArrayList<Map<String, Object>>();
							JSONArray detaillst = pay.getJSONArray("_detaillst");
							for (int j = 0; j < detaillst.length(); j++) {
								JSONObject money = detaillst.getJSONObject(j);
								Map<String, Object> moneyMap = new HashMap<String, Object>();
								moneyMap.put("name", money.getString("name"));
								moneyMap.put("mny", money.getString("mny"));
								moneyMap.put("desc", money.getString("desc"));
								mnyList.add(moneyMap);
							}
							// Stored as a List so DepositListAdapter can cast it back when it
							// builds the nested adapter.
							tm.put("_detaillst", mnyList);
							depositList.add(tm);
						}

						adapter = new DepositListAdapter(MyDepositPayListActivity.this, depositList);
						lvDeposit.setAdapter(adapter);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}

	/**
	 * Asks the server to reopen payment for one order; the reply names the payment type and
	 * carries the order codes to pay.
	 */
	private void payDeposit(final String payDepositId) {
		new DataUtil().RePayDeposit(payDepositId, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(MyDepositPayListActivity.this, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					final JSONObject obj = new JSONObject(resp);
					String success = obj.getString("result");
					if (success.equals("0")) {
						JSONObject data = obj.getJSONObject("data");
						String odcds = data.getString("ordercodes");
						String paytype = data.getString("paytype");
						// paytype 2 launches Alipay with ali_pm and 3 launches WeChat Pay with
						// wx_pm; any other value launches nothing.
						if (paytype.equals("2")) {
							String ali_pm = data.getString("ali_pm");
							PayUtil.AliPay(MyDepositPayListActivity.this, ali_pm, odcds, null);
						} else if (paytype.equals("3")) {
							String wx_pm = data.getString("wx_pm");
							PayUtil.WxPay(MyDepositPayListActivity.this, wx_pm, odcds, null);
						}
					} else {
						Toast.makeText(MyDepositPayListActivity.this, obj.getString("data"), Toast.LENGTH_SHORT)
								.show();
					}

				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}

	/**
	 * Row adapter for orders. Passing 0 as the resource works because getView inflates its own
	 * item layout.
	 */
	class DepositListAdapter extends ArrayAdapter<Map<String, Object>> {

		public DepositListAdapter(Activity context, List<Map<String, Object>> listItems) {
			super(context, 0, listItems);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Activity activity = (Activity) getContext();
			final Map<String, Object> deposit = getItem(position);

			DepositViewHolder viewHolder;

			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(R.layout.merchant_deposit_pay_item, null);

				viewHolder = new DepositViewHolder();
				viewHolder.tvDepositState = (TextView) convertView.findViewById(R.id.tv_deposit_state);
				viewHolder.tvDepositMoney = (TextView) convertView.findViewById(R.id.tv_deposit_money);
				viewHolder.tvDepositButton = (TextView) convertView.findViewById(R.id.btn_pay);
				viewHolder.lvMoney = (ListView) convertView.findViewById(R.id.lv_money);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DepositViewHolder) convertView.getTag();
			}
			// recycled rows must show this item's details, not the previous one's
			viewHolder.moneyAdapter = new DepositMoneyAdapter(activity, (List<Map<String, Object>>) deposit
					.get("_detaillst"));

			// Only a state of "1" reads as paid; any other value, including "0", reads as unpaid.
			// For example, pdid A1 with state 1 shows A1 followed by the paid label in
			// parentheses.
			String s = "1".equals(deposit.get("state").toString()) ? "已付款" : "未付款";

			String state = deposit.get("pdid").toString() + "(" + s + ")";

			viewHolder.tvDepositState.setText(state);
			viewHolder.tvDepositMoney.setText("￥ " + deposit.get("mny").toString());
			viewHolder.lvMoney.setAdapter(viewHolder.moneyAdapter);
			// Called after setAdapter so the height is computed from this order's detail items.
			ListViewFuns.SetListViewHeight(viewHolder.lvMoney);

			// A new listener is set on each bind, so a recycled row pays for the order it now
			// shows through the captured deposit map.
			viewHolder.tvDepositButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					payDeposit(deposit.get("pdid").toString());
				}
			});

			return convertView;
		}
	}

	class DepositMoneyAdapter extends ArrayAdapter<Map<String, Object>> {

		public DepositMoneyAdapter(Activity context, List<Map<String, Object>> listItems) {
			super(context, 0, listItems);
		}

		/**
		 * Shows the mny and name values of each detail item in the nested list.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Activity activity = (Activity) getContext();
			Map<String, Object> deposit = getItem(position);

			DepositMoneyViewHolder viewHolder;

			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(R.layout.merchant_deposit_pay_listitem, null);

				viewHolder = new DepositMoneyViewHolder();
				viewHolder.tvDepositMoney = (TextView) convertView.findViewById(R.id.tv_deposit_money);
				viewHolder.tvDepositMoneyDesc = (TextView) convertView.findViewById(R.id.tv_deposit_money_desc);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (DepositMoneyViewHolder) convertView.getTag();
			}

			viewHolder.tvDepositMoney.setText(deposit.get("mny").toString());
			viewHolder.tvDepositMoneyDesc.setText(deposit.get("name").toString());
			return convertView;
		}
	}

	/**
	 * Caches a row's views so recycled rows skip findViewById; moneyAdapter is replaced on every
	 * bind.
	 */
	static class DepositViewHolder {
		private TextView tvDepositState;

		private TextView tvDepositMoney;

		private TextView tvDepositButton;

		private ListView lvMoney;

		private DepositMoneyAdapter moneyAdapter;
	}

	static class DepositMoneyViewHolder {
		private TextView tvDepositMoney;

		private TextView tvDepositMoneyDesc;
	}
}
