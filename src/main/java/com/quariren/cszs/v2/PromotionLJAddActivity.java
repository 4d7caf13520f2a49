/*
 * Shows a form for creating or editing a cumulative-rebate promotion and sends it to the server.
 * When the launching intent carries an "id" extra, load fetches that promotion and fills the
 * views; otherwise the form starts blank and the save creates a new one. The city picker returns
 * through onActivityResult with request code 1000, the two date pickers write the start and end
 * fields, and the spinner listener tracks the period index. init must run before load because the
 * load callback writes into views that init binds. submit checks the required fields and passes
 * every value plus promid to EditLJPromotionInfo.
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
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
import com.zj.foot_city.local.MuiltSelectCityByProvinceActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionLJAddActivity extends BaseActivity{
	
	/**
	 * Spinner labels; position 0, 1, 2 corresponds to server type 5, 6, 7 (the offset is applied
	 * in submit and reversed in load).
	 */
	private static final String[] ljTimes={"月度","季度","年度"};
	
	TextView city,time1,time2;
	EditText promotionName,promotionMoney,returnMoney,promotionQuantity;
	RadioGroup radio;
	Button submit;
	Spinner spinner_lj;
	/**
	 * Current spinner position, kept in step by the item-selected listener and by load.
	 */
	int ljTimesIndex=0;
	ArrayAdapter<String> spinnerAdapter; 	
	/**
	 * City id string from the city picker or from the server's "citys" field; it is passed back to
	 * the picker as the current selection, and submit refuses null or empty.
	 */
	String cityIds;
	/**
	 * Promotion id from the intent: null means create mode, non-null means edit mode, and it
	 * chooses both whether load runs and which success toast appears.
	 */
	String promid;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_promotion_lj);
        setTopText("累计返利促销");
        promid = this.getIntent().getStringExtra("id");    
        setLeftButton(R.drawable.tit_back,new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Views are bound here before load, since the load callback writes straight into them.
        init();
        if(promid!=null){load();}       
    }
	
	private void load(){
		DataUtil dataUtil=new DataUtil();
		dataUtil.GetLJPromotionInfo(promid, new TaskCallback() {
			 Dialog dialog;
			 public void start(){
				 dialog=DialogUtil.showProgressDialog(PromotionLJAddActivity.this, "", "正在加载中...");
			 }
			 public void processResp(String resp){
				 dialog.dismiss();
				 try {
					 JSONObject obj=JSonPrase.convert(resp,PromotionLJAddActivity.this);
					 int r=obj.getInt("result");
					 if(r==0){
						 obj=obj.getJSONObject("data");
						 cityIds=obj.getString("citys");
						 promotionName.setText(obj.getString("promn"));
						 city.setText(obj.getString("citynames"));
						 // Server type minus 5 gives the spinner position, e.g. type 6 becomes
						 // position 1; setSelection then fires the listener, which stores the same
						 // value.
						 ljTimesIndex=obj.getInt("type")-5;
						 spinner_lj.setSelection(ljTimesIndex);
						 promotionMoney.setText(obj.getString("mny"));
						 returnMoney.setText(obj.getString("rmny"));
						 promotionQuantity.setText(obj.getString("pqty"));
						 time1.setText(obj.getString("btm"));
						 time2.setText(obj.getString("etm"));
						 // Status "1" checks the first radio button and any other value checks the
						 // second, matching how submit maps the radio back to "1" or "0".
						 if(obj.getString("st").equals("1")){
							 radio.check(R.id.radiobutton1);
						 }else{
							 radio.check(R.id.radiobutton2);
						 };
						 
					 }					 
				 } catch (JSONException e) {}
			 }	 
			 public void fail(){
				 dialog.dismiss();
			 }
		}, this);	
	}
	
	/**
	 * The name field takes focus every time the screen comes to the foreground.
	 */
	protected void onResume() {
		super.onResume();
		promotionName.requestFocus();
	}
	 
	private void init(){
		city=(TextView) findViewById(R.id.city);
		time1=(TextView) findViewById(R.id.time1);
		time2=(TextView) findViewById(R.id.time2);
		promotionName=(EditText) findViewById(R.id.et_promotion_name);
		promotionMoney=(EditText) findViewById(R.id.et_promotion_money);
		returnMoney=(EditText) findViewById(R.id.et_return_money);
		promotionQuantity=(EditText) findViewById(R.id.et_promotion_quantity);
		radio=(RadioGroup) findViewById(R.id.radio);
		submit=(Button) findViewById(R.id.submit);
		// Default status is the first button, so a new promotion is sent with st "1" unless the
		// user changes it.
		radio.check(R.id.radiobutton1);
		city.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The current selection goes to the picker so it can preselect those cities; its
				// answer comes back in onActivityResult under request code 1000.
				Intent intent =new Intent(PromotionLJAddActivity.this,MuiltSelectCityByProvinceActivity.class);
				intent.putExtra("selectCitys", cityIds);
				startActivityForResult(intent,1000);
			}
		});
		
		time1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Both pickers open at the current moment and block earlier dates; the listener
				// index decides which field receives the result.
				new SlideDateTimePicker1.Builder(getSupportFragmentManager())
                .setListener(new MySlideDateTimeListener(1))
                .setInitialDate(new Date())
                .setMinDate(new Date())
                .build()
                .show();
			}
		});		
		time2.setOnClickListener(new View.OnClickListener() {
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
			public void onClick(View v) {
				submit();
			}
		});
		spinner_lj=(Spinner) findViewById(R.id.spinner1);
		spinnerAdapter=new ArrayAdapter<String>(this,R.layout.simple_spinner_item, ljTimes);
		spinnerAdapter.setDropDownViewResource(R.layout.select_down_item);
		spinner_lj.setAdapter(spinnerAdapter);
		spinner_lj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ljTimesIndex=position;
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
	/**
	 * Fields are checked in this order and the first empty one shows a toast and stops the save;
	 * the two time fields are not checked.
	 */
	private void submit(){
		if(promotionName.getText().toString().equals("")){
			Toast.makeText(PromotionLJAddActivity.this, "促销名称不能为空", Toast.LENGTH_SHORT).show();
		}else if(cityIds==null||cityIds.equals("")){
			Toast.makeText(PromotionLJAddActivity.this, "请选择促销支持城市。", Toast.LENGTH_SHORT).show();
		}else if(promotionMoney.getText().toString().equals("")){
			Toast.makeText(PromotionLJAddActivity.this, "促销金额满足条件不能为空", Toast.LENGTH_SHORT).show();
		}else if(returnMoney.getText().toString().equals("")){
			Toast.makeText(PromotionLJAddActivity.this, "返利金额不能为空", Toast.LENGTH_SHORT).show();
		}else if(promotionQuantity.getText().toString().equals("")){
			Toast.makeText(PromotionLJAddActivity.this, "促销总量不能为空", Toast.LENGTH_SHORT).show();
		}else{
			DataUtil dataUtil=new DataUtil();
			String st="";
			if(radio.getCheckedRadioButtonId()==R.id.radiobutton1){
				st="1";
			}else{
				st="0";
			}
			// Period type is spinner position plus 5, e.g. the second entry sends "6"; a null
			// promid makes the server call a create rather than an update.
			dataUtil.EditLJPromotionInfo(cityIds,promid, promotionName.getText().toString(), String.valueOf(ljTimesIndex+5), 
					promotionMoney.getText().toString(), 
					returnMoney.getText().toString(), 
					promotionQuantity.getText().toString(),
					time1.getText().toString(), 
					time2.getText().toString(),
					st,new TaskCallback() {
				 public void start(){}
				 public void processResp(String resp){
					 try {
						 JSONObject obj=JSonPrase.convert(resp,PromotionLJAddActivity.this);
						 int r=obj.getInt("result");
						 // Result 0 means saved: the toast depends on create or edit mode and the
						 // screen closes; any other result shows the server's "data" message and
						 // keeps the form open.
						 if(r==0){
							 if(promid==null){
								 Toast.makeText(PromotionLJAddActivity.this, "新增成功", Toast.LENGTH_SHORT).show();
							 }else{
								 Toast.makeText(PromotionLJAddActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
							 }
							 finish();
						 }else{
							 Toast.makeText(PromotionLJAddActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
						 }						 
					 } catch (JSONException e) {}
				 }	 
				 public void fail(){}
			}, PromotionLJAddActivity.this);
		}
	}

	/**
	 * Formats only the date part; the listener appends a fixed time of day.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Receives the picked date; index 1 targets the start field and any other index the end field.
	 */
	class MySlideDateTimeListener extends SlideDateTimeListener {
		int index=1;
		public MySlideDateTimeListener(int index){
			this.index=index;
		}
        @Override
        public void onDateTimeSet(Date date) {
        	if(index==1){
        		// Start dates get the first second of the day and end dates the last, so the
        		// promotion covers both chosen days in full.
        		time1.setText(mFormatter.format(date)+" 00:00:00");
        	}else{
        		time2.setText(mFormatter.format(date)+" 23:59:59");
        	}
        }

        @Override
        public void onDateTimeCancel()
        {
           
        }
    };
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a confirmed pick from the city picker is applied; its "id" extra becomes cityIds
		// and its "name" extra is shown.
		if(resultCode==RESULT_OK&&requestCode==1000){
			cityIds=data.getStringExtra("id");
			city.setText(data.getStringExtra("name"));
		}		
	}
}
