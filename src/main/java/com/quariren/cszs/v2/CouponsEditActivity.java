/*
 * Lets a user add a new coupon or edit and delete an existing one. When the launching intent
 * carries a "coupon" map, as the list screen sends, the activity adds a delete action and
 * pre-fills the form from that map. Otherwise the form starts empty with the first radio button
 * selected. Both date labels are filled through MySlideDateTimeListener. submit requires four
 * non-empty text inputs and sends every field through DataUtil.EditCoupons, with an empty id for a
 * new coupon; delete sends the existing cid. For either call, a result of 0 shows a toast and
 * finishes; any other result shows the server's data text.
 */
package com.quariren.cszs.v2;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponsEditActivity extends BaseActivity {

	/**
	 * Form views bound in init; load and submit read and write them, so init must run before
	 * either of them.
	 */
	EditText yhje,qyje,yxts,kcl;
	TextView time1,time2;
	RadioGroup radio;
	CheckBox xyh;
	Button submit;
	/**
	 * Coupon being edited, or null when adding. When non-null, load and submit call toString on
	 * its values, so the keys they read must be present.
	 */
	Map<String, Object> coupon;

	/**
	 * Formats the day only; MySlideDateTimeListener appends a fixed time of day to build the full
	 * timestamp text.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_coupons);
		coupon = (Map<String, Object>) getIntent().getSerializableExtra("coupon");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Only an existing coupon can be deleted, so the delete action exists only in edit mode.
		if(coupon!=null){
			setTopText("抵用券编辑");
			setRightText("删除", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					DialogUtil.showDialogFromConfig(CouponsEditActivity.this, "提醒",
							"是否删除?", "取消", "确定", new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// Only a message with what == 1 from the confirmation dialog
									// triggers delete; any other value does nothing.
									if (msg.what == 1) {
										delete();
									}
								}

							});
				}
			});
		}else{
			setTopText("抵用券新增");
		}
		// init binds the views before load writes into them; swapping these calls would leave the
		// fields null when load uses them.
		init();
		if(coupon!=null){
			load();
		}
	}

	private void init(){
		time1 = (TextView) findViewById(R.id.time1);
		time2 = (TextView) findViewById(R.id.time2);
		yhje = (EditText) findViewById(R.id.yhje);
		qyje = (EditText) findViewById(R.id.qyje);
		yxts = (EditText) findViewById(R.id.yxts);
		kcl = (EditText) findViewById(R.id.kcl);
		xyh = (CheckBox) findViewById(R.id.xyh);
		radio = (RadioGroup) findViewById(R.id.radio);
		submit = (Button) findViewById(R.id.submit);
		// Default selection for a new coupon; load replaces it from the st value when editing.
		radio.check(R.id.radiobutton1);
		time1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both pickers open at today and set today as the minimum date, so neither start
				// nor end can be picked earlier.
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
	
	private void load(){
		yhje.setText(coupon.get("mny").toString());
		qyje.setText(coupon.get("cl").toString());
		yxts.setText(coupon.get("day").toString());
		kcl.setText(coupon.get("stock").toString());
		time1.setText(coupon.get("btm").toString());
		time2.setText(coupon.get("etm").toString());
		// isnew and st are flags compared with "1": "1" checks the box or selects radiobutton1,
		// and any other value gives the unchecked or second state.
		xyh.setChecked("1".equals(coupon.get("isnew").toString()));
		if(coupon.get("st").toString().equals("1")){
			radio.check(R.id.radiobutton1);
		}else{
			radio.check(R.id.radiobutton2);
		}
	}
	
	private void delete(){
		if(coupon!=null){
			String couponId = coupon.get("cid").toString();
			new DataUtil().DeleteCoupons(couponId, new TaskCallback() {
				
				@Override
				public void start() {
				}
				
				@Override
				public void processResp(String resp) {
					try {
						JSONObject obj = new JSONObject(resp);
		    			// A result of 0 means success; any other code shows the server's data text
		    			// and keeps the screen open.
		    			if(obj.getInt("result")==0){
							Toast.makeText(CouponsEditActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							finish();
		    			}else{
							Toast.makeText(CouponsEditActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
		    			}
					} catch (JSONException e) {
					}
				}
				
				@Override
				public void fail() {
				}
			}, this);
		}
	}
	
	private void submit(){
		// Only the four text inputs are required; the two date labels are sent as whatever text
		// they hold.
		if(yhje.getText().toString().equals("")){
			Toast.makeText(this, "优惠金额不能为空", Toast.LENGTH_SHORT).show();
		}else if(qyje.getText().toString().equals("")){
			Toast.makeText(this, "起用金额不能为空", Toast.LENGTH_SHORT).show();
		}else if(yxts.getText().toString().equals("")){
			Toast.makeText(this, "有效天数不能为空", Toast.LENGTH_SHORT).show();
		}else if(kcl.getText().toString().equals("")){
			Toast.makeText(this, "库存量不能为空", Toast.LENGTH_SHORT).show();
		}else{
			String st;

			// Inverse of the mapping in load: radiobutton1 sends st "1", anything else sends "0".
			if(radio.getCheckedRadioButtonId()==R.id.radiobutton1){
				st="1";
			}else{
				st="0";
			}
			String s="0";
			if(xyh.isChecked()){
				s="1";
			}
			// Empty for a new coupon, otherwise the existing cid, so the same EditCoupons call
			// serves both adding and editing.
			String couponId = "";
			if(coupon!=null){
				couponId = coupon.get("cid").toString();
			}
			new DataUtil().EditCoupons(couponId,yhje.getText().toString(),qyje.getText().toString(),yxts.getText().toString(),
					kcl.getText().toString(),time1.getText().toString(),time2.getText().toString(),st,s, new TaskCallback() {
						@Override
						public void start() {
							
						}
						@Override
						public void processResp(String resp) {
			    			try {
				    			// Unlike delete, this response goes through JSonPrase.convert
				    			// instead of being parsed directly.
				    			JSONObject obj = JSonPrase.convert(resp, CouponsEditActivity.this);
				    			if(obj.getInt("result")==0){
									// The toast text depends on the mode: one message for adding
									// and another for editing.
									if(coupon==null){
										Toast.makeText(CouponsEditActivity.this, "新增成功", Toast.LENGTH_SHORT).show();
									}else{
										Toast.makeText(CouponsEditActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
									}
									finish();
				    			}else{
									Toast.makeText(CouponsEditActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
				    			}
							} catch (JSONException e) {
							}
						}
						@Override
						public void fail() {
							
						}
					}, this);
		}
	}
	
	/**
	 * Picker callback that knows which label it fills: index 1 is the start date, and any other
	 * value is the end date.
	 */
	class MySlideDateTimeListener extends SlideDateTimeListener{
		
		int index;

		public MySlideDateTimeListener(int index) {
			this.index = index;
		}

		@Override
        public void onDateTimeSet(Date date)
        {
            if(index==1){
            	// A picked day becomes "<day> 00:00:00" for the start and "<day> 23:59:59" for the
            	// end, so the range covers both whole days.
            	time1.setText(mFormatter.format(date)+" 00:00:00");
            }else{
            	time2.setText(mFormatter.format(date)+" 23:59:59");
            }
        }
 
        @Override
        public void onDateTimeCancel()
        {
        }
        
	}
}
