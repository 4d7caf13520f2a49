/*
 * Activity form for adding or editing a "DZ" promotion, with the same fields, pickers, validation
 * and save request as DZAddFragment. An "id" intent extra turns on edit mode: load fills the form,
 * and the title bar's right action can delete the promotion after a confirmation dialog. promid,
 * cityIds and goodsid start as null, so the checks here test for null as well as "". A successful
 * save or delete shows a toast and closes the activity.
 */
package com.quariren.cszs.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker1;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;
import com.quariren.cszs.v2.ChooseBrandGoodsActivity;
import com.zj.foot_city.local.MuiltSelectCityByProvinceActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class DZEditActivity extends BaseActivity {
	/**
	 * All three start as null; promid stays null for a new promotion, and the save toast and
	 * delete action test that.
	 */
	String promid,cityIds,goodsid;
	EditText promotionName,goodsQuantity,giftQuantity,promotionQuantity;
	TextView city,time1,time2,goods;
	RadioGroup radio;
	Button submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_promotion_dz);
		setTopText("订货搭赠促销");
		// A missing "id" extra gives null and a new-promotion form; any non-null value, ""
		// included, triggers load.
		promid=getIntent().getStringExtra("id");
		
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		setRightText("删除", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// DialogUtil reports the choice through this Handler, and only msg.what == 1 goes
				// on to delete. A promotion that was never saved (promid null) just closes the
				// activity.
				DialogUtil.showDialogFromConfig(DZEditActivity.this, "提醒", "是否删除该订货搭赠活动?", "取消", "确定", new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.what==1){
							if(promid==null){
								DZEditActivity.this.finish();
								return;
							}
							DataUtil dataUtil=new DataUtil();
							
							// On result 0 a toast is shown and the activity closes; other result
							// values leave it open, and a JSONException while reading the reply
							// shows a failure toast.
							dataUtil.DeletePromotionInfo(promid, new TaskCallback() {
								
								@Override
								public void start() {
									
								}
								
								@Override
								public void processResp(String resp) {
									try {
										JSONObject obj=JSonPrase.convert(resp, DZEditActivity.this);
										if(obj.getInt("result")==0){
											Toast.makeText(
													DZEditActivity.this,
													"删除成功",
													Toast.LENGTH_SHORT).show();
											DZEditActivity.this.finish();
										}
									} catch (JSONException e) {
										Toast.makeText(
												DZEditActivity.this,
												"删除失败",
												Toast.LENGTH_SHORT).show();
									}									
								}
								
								@Override
								public void fail() {
									
								}
							}, DZEditActivity.this);
						}						
					}					
				});				
			}
		});
		
		
		
		// init must run before load so the widgets exist when the response fills them.
		init();
		
		if(promid!=null){			
			load();
		}
		
	}
	
	
	private void load(){
		DataUtil dataUtil=new DataUtil();
		
		// Same steps as DZAddFragment.load: a progress dialog while the request runs, and on
		// result 0 the "data" object fills every field, the stored ids and the status radio.
		dataUtil.GetDZPromotionInfo(promid, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(DZEditActivity.this, "", "正在加载中...");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj=JSonPrase.convert(resp, DZEditActivity.this);
					if(obj.getInt("result")==0){
						obj=obj.getJSONObject("data");
						
						cityIds=obj.getString("citys");
						goodsid=obj.getString("gid");
						
						promotionName.setText(obj.getString("promn"));
						city.setText(obj.getString("citynames"));
						goods.setText(obj.getString("gn"));
						goodsQuantity.setText(obj.getString("gqty"));
						giftQuantity.setText(obj.getString("giftqty"));
						promotionQuantity.setText(obj.getString("pqty"));
						time1.setText(obj.getString("btm"));
						time2.setText(obj.getString("etm"));
						
						if(obj.getString("st").equals("1"))
							radio.check(R.id.radiobutton1);
						else
							radio.check(R.id.radiobutton2);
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
	

	
	@Override
	protected void onResume() {
		super.onResume();
		promotionName.requestFocus();
	}


	/**
	 * The top bar stays visible here because onCreate gives it a title, a back button and a delete
	 * action.
	 */
	private void init(){
		city=(TextView) findViewById(R.id.city);
		goods=(TextView) findViewById(R.id.goods);
		
		time1=(TextView) findViewById(R.id.time1);
		time2=(TextView) findViewById(R.id.time2);
		
		promotionName=(EditText) findViewById(R.id.et_promotion_name);
		goodsQuantity=(EditText) findViewById(R.id.et_goods_quantity);
		giftQuantity=(EditText) findViewById(R.id.et_gift_quantity);
		promotionQuantity=(EditText) findViewById(R.id.et_promotion_quantity);
		
		radio=(RadioGroup) findViewById(R.id.radio);
		
		submit=(Button) findViewById(R.id.submit);
		
		radio.check(R.id.radiobutton1);

		
		city.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
				
									Intent intent = new Intent(DZEditActivity.this, MuiltSelectCityByProvinceActivity.class);
									// cityIds may still be null here on a new promotion; the
									// picker's result comes back under request code 1000.
									intent.putExtra("selectCitys", cityIds);
									startActivityForResult(intent, 1000);
								
						
					}
				});
		
		goods.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Goods are chosen per city set, so the goods picker opens only once cityIds is
				// non-null and non-empty.
				if(cityIds==null || "".equals(cityIds)){
					Toast.makeText(
							DZEditActivity.this,
							"请先选择城市。",
							Toast.LENGTH_SHORT).show();
					
					return;
				}
					Intent i = new Intent();// 首先声明一个Intent对象
					i.setClass(DZEditActivity.this, ChooseBrandGoodsActivity.class);
					i.putExtra("citys", cityIds);
					startActivityForResult(i, 2000);
				}
				});
		
		time1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				// Uses the activity's support fragment manager to show the picker; the index 1 or
				// 2 tells the listener which field to write.
				new SlideDateTimePicker1.Builder(getSupportFragmentManager())
	            .setListener(new MySlideDateTimeListener(1))
	            .setInitialDate(new Date())
	            .setMinDate(new Date())
	            .build()
	            .show();
			}
		});
		
		time2.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) {		
				new SlideDateTimePicker1.Builder(getSupportFragmentManager())
	            .setListener(new MySlideDateTimeListener(2))
	            .setInitialDate(new Date())
	            .setMinDate(new Date())
	            .build()
	            .show();
			}
		});
		
		submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				submit();
				
			}
		});
		
	}
	
	 /**
	  * Formats only the day; the listener appends the time of day.
	  */
	 private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");

	    /**
	     * Index 1 writes time1 as "D 00:00:00" and any other index writes time2 as "D 23:59:59"
	     * for the picked day D, so both ends of the range cover whole days.
	     */
	    class MySlideDateTimeListener extends SlideDateTimeListener{
	        int index;
	        
	        public MySlideDateTimeListener(int index){
	        this.index=index;
	        }
	        
	        
	        @Override
	        public void onDateTimeSet(Date date)
	        {
	            if(index==1)
	                time1.setText(mFormatter.format(date)+" 00:00:00");
	                else
	                    time2.setText(mFormatter.format(date)+" 23:59:59");
	        }
	 
	        // Optional cancel listener
	        @Override
	        public void onDateTimeCancel()
	        {
	        }  
	    }
	
	/**
	 * The checks run in a fixed order and stop at the first failure with a toast.
	 */
	private void submit(){
		if(promotionName.getText().toString().equals(""))
		{
			Toast.makeText(
					DZEditActivity.this,
					"促销名称不能为空",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		// Null is checked too, because these fields start as null until a picker or load sets
		// them.
		if(cityIds==null || cityIds.equals(""))
		{
			Toast.makeText(
					DZEditActivity.this,
					"请选择促销支持城市。",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		if(goodsid==null || goodsid.equals(""))
		{
			Toast.makeText(
					DZEditActivity.this,
					"请选择促销商品。",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		if(goodsQuantity.getText().toString().equals(""))
		{
			Toast.makeText(
					DZEditActivity.this,
					"促销商品数量满足条件不能为空",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		if(giftQuantity.getText().toString().equals(""))
		{
			Toast.makeText(
					DZEditActivity.this,
					"促销赠品数量不能为空",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		if(promotionQuantity.getText().toString().equals(""))
		{
			Toast.makeText(
					DZEditActivity.this,
					"促销总量不能为空",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		
		
		// Status is "1" for radiobutton1 and "0" otherwise, the mapping load reverses.
		String st;
		if(radio.getCheckedRadioButtonId()==R.id.radiobutton1){
			st="1";
		}else{
			st="0";
		}
		
		DataUtil dataUtil=new DataUtil();
		
		// promid is null for a new promotion; the arguments are in the same order as in
		// DZAddFragment.submit.
		dataUtil.EditDZPromotionInfo(cityIds,promid, promotionName.getText().toString(), goodsid, goodsQuantity.getText().toString(), giftQuantity.getText().toString(), promotionQuantity.getText().toString(), time1.getText().toString(), time2.getText().toString(), st, new TaskCallback() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj=JSonPrase.convert(resp, DZEditActivity.this);
					if(obj.getInt("result")==0){
						// The toast says added when promid is null and modified otherwise; in both
						// cases the activity then closes.
						if(promid==null)
							Toast.makeText(
									DZEditActivity.this,
									"新增成功",
									Toast.LENGTH_SHORT).show();
						else
							Toast.makeText(
									DZEditActivity.this,
									"修改成功",
									Toast.LENGTH_SHORT).show();
						
						DZEditActivity.this.finish();
					}else
					{
						// On a non-zero result the server's "data" field is shown as the error
						// text and the form stays open.
						Toast.makeText(
								DZEditActivity.this,
								obj.getString("data"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

				}
			}
			
			@Override
			public void fail() {
				
			}
		}, DZEditActivity.this);
		
	}


	// 设置城市名称
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled: code 1000 stores the city ids and shows their names, code
		// 2000 does the same for the goods, and a cancelled picker changes nothing.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1000) {
				cityIds=data.getStringExtra("id");
				city.setText(data.getStringExtra("name"));
				
			}else if(requestCode==2000){
				goodsid=data.getStringExtra("id");
				goods.setText(data.getStringExtra("name"));
			}
		}
	}

}
