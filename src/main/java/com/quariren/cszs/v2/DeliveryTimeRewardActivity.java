/*
 * Shows delivery-time reward statistics fetched once on creation through
 * DataUtil.GetDeliveryTimeRewardList. A progress dialog is shown from the callback's start until a
 * response or failure. A result of 0 fills MyTableView with the _olst rows, using the columns from
 * TableFuns.GetDeliveryTimeRewardTitle, and sets the three total labels from totnum, tottmy and
 * totrmy.
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.control.table.MyTableView;
import com.quariren.cszs.control.table.TableFuns;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryTimeRewardActivity extends BaseActivity{
	

	MyTableView TableView = null;
	TextView TotalNum, TotalMoney,TotalRewardMoney;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_deliverytime_reward_list);
		
		
		
		this.setTopText("配送时效奖励统计");
		
		this.setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TableView=(MyTableView)findViewById(R.id.TableView);
		TotalNum=(TextView)findViewById(R.id.TotalNum);
		TotalMoney=(TextView)findViewById(R.id.TotalMoney);
		TotalRewardMoney=(TextView)findViewById(R.id.TotalRewardMoney);
	load();
	}
	
	private void load() {
		new DataUtil().GetDeliveryTimeRewardList(new TaskCallback(){
			// Created in start and dismissed in processResp or fail, so start must run before
			// either of them.
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(DeliveryTimeRewardActivity.this, "", "");
			}

			@Override
			public void processResp(String resp) {
				// Dismissed before parsing, so the dialog closes even when the response fails to
				// parse.
				dialog.dismiss();
				try {
					
					JSONObject obj=JSonPrase.convert(resp, DeliveryTimeRewardActivity.this);			
					if(obj.getInt("result")==0){
						JSONObject data=obj.getJSONObject("data");
						// _olst is read back as a JSON string and parsed again with fastjson into
						// string maps, the row type the table takes.
						List<Map<String, String>> datalist = JSON.parseObject(data.getString("_olst"),new TypeReference<List<Map<String, String>>>(){});				
						TableView.InitData(1, TableFuns.GetDeliveryTimeRewardTitle(), datalist, true);
						TotalNum.setText("合计:"+ data.getString("totnum")+"单");
						TotalMoney.setText("总额:"+ data.getString("tottmy")+"元");
						TotalRewardMoney.setText("奖罚:"+ data.getString("totrmy")+"元");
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
	
}
