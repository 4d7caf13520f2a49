/*
 * Shows sales amounts in two tabs selected by btp. Tapping a tab restyles both tab headers, shows
 * that tab's layout, sets btp and calls GetBalance again. GetBalance reads btp to pick one of two
 * requests. The "1" tab fills seven amount fields from two nested objects. The "2" tab fills a
 * single amount. Both set the period header from the response's start and end values.
 */
package com.quariren.cszs.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BalanceActivity extends BaseActivity {
	TextView title, title1, title2;
	TextView text1, text2, text3, text4, text5, text6, text7, text8;
	LinearLayout lay1, lay2;
	
	/**
	 * Selected tab: "1" for the expenses request that fills lay1's fields, and anything else for
	 * the income request that fills text8.
	 */
	String btp = "1";
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balance);
		setTopText("我的销售金额");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
		
		title = (TextView) findViewById(R.id.title);
		
		title1 = (TextView) findViewById(R.id.title1);
		title2 = (TextView) findViewById(R.id.title2);
		
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);
		text7 = (TextView) findViewById(R.id.text7);
		
		text8 = (TextView) findViewById(R.id.text8);
		
		lay1 = (LinearLayout) findViewById(R.id.lay1);
		lay2 = (LinearLayout) findViewById(R.id.lay2);
		
		GetBalance();
		
		// Each tab listener must set btp before calling GetBalance, since GetBalance reads it to
		// choose the request.
		title1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				title1.setTextColor(0xfffc4002);
				title2.setTextColor(0xff222222);

				title1.setBackgroundResource(R.drawable.balance_tab1_bg);
				title2.setBackgroundResource(R.drawable.balance_tab2_bg);
				
				btp = "1";
				lay1.setVisibility(View.VISIBLE);
				lay2.setVisibility(View.GONE);
				GetBalance();
			}
		});
		
		title2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				title2.setTextColor(0xfffc4002);
				title1.setTextColor(0xff222222);
				
				title2.setBackgroundResource(R.drawable.balance_tab1_bg);
				title1.setBackgroundResource(R.drawable.balance_tab2_bg);
				
				btp = "2";
				lay2.setVisibility(View.VISIBLE);
				lay1.setVisibility(View.GONE);
				GetBalance();
			}
		});
	}
	
	/**
	 * Starts one request per call. The progress dialog is created in start() and dismissed in
	 * processResp() or fail().
	 */
	private void GetBalance() {
		if (btp.equals("1")) {
			new DataUtil().GetBalance4Expenses(new TaskCallback() {
				Dialog dialog;
				public void start() {
					dialog = DialogUtil.showProgressDialog(BalanceActivity.this, "", "");
				}
				public void processResp(String data) {
					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.getInt("result") == 0) {
							obj = obj.getJSONObject("data");
							// The header shows the settlement period as dts and dte joined by a
							// hyphen, both taken as strings.
							title.setText("截至今日."+
								"本月结算："+ obj.getString("dts") +"-"+ obj.getString("dte")
							);
							JSONObject _odfi = obj.getJSONObject("_odfi");
							// Amounts are shown as the server's strings with a "￥" prefix; no
							// number parsing or formatting is done.
							text1.setText("￥"+_odfi.getString("tolmny"));
							text2.setText("￥"+_odfi.getString("odcoms"));
							text3.setText("￥"+_odfi.getString("coms"));
												 
							JSONObject _adfi = obj.getJSONObject("_adfi");
							text4.setText("￥"+_adfi.getString("sad"));
							text5.setText("￥"+_adfi.getString("htad"));
							text6.setText("￥"+_adfi.getString("idad"));
							text7.setText("￥"+_adfi.getString("sidad"));
						} else {
							// Only this branch shows the server's message on a non-zero result;
							// the income branch shows nothing in that case.
							Toast.makeText(BalanceActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
					
					}
				}
				public void fail() {
					dialog.dismiss();
				}
			}, this);
		} else {
			new DataUtil().GetBalance4Income(new TaskCallback() {
				Dialog dialog;
				public void start() {
					dialog = DialogUtil.showProgressDialog(BalanceActivity.this, "", "");			
				}
				public void processResp(String data) {
					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.getInt("result") == 0) {
							obj = obj.getJSONObject("data");
							title.setText("截至今日."+
								"本月结算："+ obj.getString("dts") +"-"+ obj.getString("dte")
							);
							// The income tab fills only text8, from the top-level "odmny" value of
							// data.
							text8.setText("￥"+obj.getString("odmny"));
						}
					} catch (JSONException e) {
					
					}
				}
				public void fail() {
					dialog.dismiss();
				}
			}, this);
		}
	}
}
