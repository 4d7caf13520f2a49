/*
 * Lists the delivery-time items in a table and opens the editor for a new or an existing item.
 * load fetches the list together with a default penalty amount and fills the table; it runs from
 * onCreate and again on every onResume, so edits made in the editor show up when the user returns.
 * The penalty amount is stored in DefaultPunishMoney and passed to EditDeliveryTimeActivity as
 * "dpm" from both the add button and a row tap.
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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

public class SXSPActivity extends BaseActivity implements MyTableView.MyTableRowClickListener{
	
	MyTableView TableView = null;  
	/**
	 * Default penalty from the server's "dpmy"; stays 0 until the first load succeeds.
	 */
	double DefaultPunishMoney=0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sxsp_list);
        
        this.setTopText("时效商品");
        
        setLeftButton(R.drawable.tit_back,new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        
        setRightText("新增",new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(); 
				// A new item gets only the default penalty, with no item id.
				intent.putExtra("dpm", DefaultPunishMoney);
				intent.setClass(SXSPActivity.this, EditDeliveryTimeActivity.class);
				startActivity(intent); 
			}
		});
        
        TableView = (MyTableView)findViewById(R.id.TableView);
        TableView.setOnTableRowClickListener(this);
        
        load();
        
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the list whenever the screen returns to the foreground.
		load();
	}
	
	private void load(){
		DataUtil dataUtil=new DataUtil();
		dataUtil.GetDeliveryTimeList(new TaskCallback() {
			 Dialog dialog;
			 public void start(){
				 dialog=DialogUtil.showProgressDialog(SXSPActivity.this, "", "");
			 }
			 public void processResp(String resp){
				 dialog.dismiss();
				 try {
					 JSONObject obj=JSonPrase.convert(resp,SXSPActivity.this);
					 int r=obj.getInt("result");
					 if(r==0){
						 JSONObject data = obj.getJSONObject("data");
						 // The penalty arrives as a string and is parsed to a double here.
						 DefaultPunishMoney = Double.parseDouble(data.getString("dpmy"));
						 // "_dtlst" holds a JSON array; fastjson turns each element into a string
						 // map that becomes one table row under the titles from TableFuns.
						 List<Map<String, String>> datalist=JSON.parseObject(data.getString("_dtlst"), new TypeReference<List<Map<String,String>>>() {});						
						 TableView.InitData(0, TableFuns.GetSXSPTitle(), datalist, true);						 
					 }					 
				 } catch (JSONException e) {}
			 }	 
			 public void fail(){
				 dialog.dismiss();
			 }
		}, this);
	}

	@Override
	public void onRowClick(Map<String, String> RowData) {
		Intent intent = new Intent(); 	        	
		// The row's "dtid" and "otzid" values tell the editor which existing item to open.
		intent.putExtra("dtid", RowData.get("dtid"));
		intent.putExtra("otzid", RowData.get("otzid"));
		intent.putExtra("dpm", DefaultPunishMoney);
		
		intent.setClass(this, EditDeliveryTimeActivity.class);
		startActivity(intent);   
	}
	
	
}
