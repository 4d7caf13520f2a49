/*
 * Lets a user create a new brand coupon or edit an existing one. A coupon id comes in through
 * newInstance; if it is non-empty, load fills the form from the server once init has bound the
 * widgets. The city and goods pickers are separate activities whose results come back in
 * onActivityResult under request codes 1000 and 2000. Those results are kept as ids in cityIds and
 * goodsid, which submit later reads. submit checks the required fields in order and sends every
 * field to EditBrandCouponInfo. On success, clearAllParams either finishes the host activity
 * (edit) or resets the form for another entry (new).
 */
package com.quariren.cszs.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker1;
import com.quariren.cszs.NormalFragment;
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

public class DYQAddFragment extends NormalFragment {
	private View rootView;
	/**
	 * time1 and time2 hold the start and end timestamps written by MySlideDateTimeListener, and
	 * their text is sent to the server as it is.
	 */
	TextView city,goods,time1,time2;
	EditText couponName,goodsQuantity,goodsLimitPrice,rebateMoney,validDays,couponQuantity;
	RadioGroup radio;
	Button submit;
	
	/**
	 * An empty couponId means a new coupon; cityIds and goodsid hold the selected ids, while the
	 * city and goods TextViews show only the names.
	 */
	String couponId = "";
	String cityIds = "";
	String goodsid = "";
	
	/**
	 * Pass null or an empty string to get a blank form; any other value makes onCreateView load
	 * that coupon.
	 */
	public static DYQAddFragment newInstance(String couponid) {  
		DYQAddFragment f = new DYQAddFragment();  
        Bundle b = new Bundle();  
        b.putString("COUPON_ID", couponid);  
        f.setArguments(b);  
        return f;  
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The inflated view is kept across view recreation so typed values survive, and it must be
		// detached from any old parent before being returned, or adding it to the new container
		// fails.
		if (rootView == null) {  
            rootView = inflater.inflate(R.layout.add_brand_coupon, null);         
        }
		
		ViewGroup parent = (ViewGroup) rootView.getParent();      
        if (parent != null) {  
            parent.removeView(rootView);  
        } 
        
        // getArguments is read without a null check, so the fragment must be created through
        // newInstance.
        couponId = getArguments().getString("COUPON_ID");
        // init must run before load, because load's callback writes into the widgets that init
        // looks up.
        init();
        
        if(couponId!=null&&!"".equals(couponId)){
        	load();
        }
        return rootView;
	}
	
	private void load() {
		new DataUtil().GetBrandCouponInfo(couponId, new TaskCallback() {
			// The dialog is created in start and dismissed in processResp or fail, so it depends
			// on start being called first.
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = JSonPrase.convert(resp, getActivity());
					// A result of 0 means success; any other result leaves the form with the
					// defaults set in init.
					if (obj.getInt("result") == 0) {						
						obj = obj.getJSONObject("data");
						// The stored ids are restored as well as the shown names, so submit and
						// the pickers see the existing selection.
						cityIds = obj.getString("citys");
						goodsid = obj.getString("gid");
						couponName.setText(obj.getString("couponname"));
						city.setText(obj.getString("citynames"));
						goods.setText(obj.getString("gn"));
						goodsQuantity.setText(obj.getString("gqty"));
						goodsLimitPrice.setText(obj.getString("glp"));
						rebateMoney.setText(obj.getString("rmny"));
						validDays.setText(obj.getString("vdays"));
						couponQuantity.setText(obj.getString("cqty"));
						time1.setText(obj.getString("btm"));
						time2.setText(obj.getString("etm"));
						// An "st" of "1" checks the first radio button and any other value checks
						// the second, matching the "1"/"0" mapping in submit.
						if(obj.getString("st").equals("1")){
							radio.check(R.id.radiobutton1);
						}else{
							radio.check(R.id.radiobutton2);
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
			
		}, getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		couponName.requestFocus();
	}
	
	private void init() {
		((RelativeLayout)rootView.findViewById(R.id.top_lay)).setVisibility(View.GONE);
		city = (TextView)rootView.findViewById(R.id.city);
		goods = (TextView)rootView.findViewById(R.id.goods);
		time1 = (TextView)rootView.findViewById(R.id.time1);
		time2 = (TextView)rootView.findViewById(R.id.time2);
		couponName = (EditText)rootView.findViewById(R.id.et_coupon_name);
		goodsQuantity = (EditText)rootView.findViewById(R.id.et_goods_quantity);
		goodsLimitPrice = (EditText)rootView.findViewById(R.id.et_goods_limit_price);
		rebateMoney = (EditText)rootView.findViewById(R.id.et_rebate_money);
		validDays = (EditText)rootView.findViewById(R.id.et_valid_days);
		couponQuantity = (EditText)rootView.findViewById(R.id.et_coupon_quantity);
		radio = (RadioGroup)rootView.findViewById(R.id.radio);
		submit = (Button)rootView.findViewById(R.id.submit);
		
		// New coupons start with the first status button checked; load may override this.
		radio.check(R.id.radiobutton1);
		city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MuiltSelectCityByProvinceActivity.class);
				// The current ids are passed so the picker can start from them; the result arrives
				// in onActivityResult with code 1000.
				intent.putExtra("selectCitys",cityIds);
				startActivityForResult(intent, 1000);
			}
		});
		goods.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The goods picker receives the chosen cities, so it stays blocked until at least
				// one city is picked.
				if(cityIds==null||"".equals(cityIds)){
					Toast.makeText(getActivity(), "请先选择城市。", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getActivity(), ChooseBrandGoodsActivity.class);
				intent.putExtra("citys",cityIds);
				startActivityForResult(intent, 2000);
			}
		});
		time1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The minimum date is today, so past days can't be chosen; index 1 routes the
				// result to time1.
				new SlideDateTimePicker1.Builder(getFragmentManager())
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
				new SlideDateTimePicker1.Builder(getFragmentManager())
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
	
	private void submit() {
		// Checks run in this order and stop at the first failure, showing one toast.
		// goodsLimitPrice, validDays and both times are not checked and may be sent empty.
		if(couponName.getText().toString().equals("")){
			Toast.makeText(getActivity(), "促销名称不能为空", Toast.LENGTH_SHORT).show();
		}else if(cityIds.equals("")){
			Toast.makeText(getActivity(), "请选择促销支持城市。", Toast.LENGTH_SHORT).show();
		}else if (goodsid.equals("")) {
			Toast.makeText(getActivity(), "请选择促销商品。", Toast.LENGTH_SHORT).show();
		}else if(goodsQuantity.getText().toString().equals("")){
			Toast.makeText(getActivity(), "促销商品数量满足条件不能为空", Toast.LENGTH_SHORT).show();
		}else if(rebateMoney.getText().toString().equals("")){
			Toast.makeText(getActivity(), "促销赠品数量不能为空", Toast.LENGTH_SHORT).show();
		}else if(couponQuantity.getText().toString().equals("")){
			Toast.makeText(getActivity(), "促销总量不能为空", Toast.LENGTH_SHORT).show();
		}else {
			String st;
			if (radio.getCheckedRadioButtonId()==R.id.radiobutton1) {
				st = "1";
			}else {
				st = "0";
			}
			// couponId is passed unchanged, so it is empty when a new coupon is saved.
			new DataUtil().EditBrandCouponInfo(
					cityIds, couponId, 
					couponName.getText().toString(), goodsid, goodsQuantity.getText().toString(),  
					goodsLimitPrice.getText().toString(), rebateMoney.getText().toString(), validDays.getText().toString(), 
					couponQuantity.getText().toString(), time1.getText().toString(), time2.getText().toString(),
					st, 
					new TaskCallback() {
						@Override
						public void start() {
						}

						@Override
						public void processResp(String resp) {
							try {
								JSONObject obj = JSonPrase.convert(resp, getActivity());
								// On a non-zero result, the server's "data" field is shown as the
								// message, and the form stays as it is.
								if(obj.getInt("result")==0){
									Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
									clearAllParams();
								}else {
									Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void fail() {
						}
					}, getActivity());
		}
	}

	@Override  
    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
         super.onActivityResult(requestCode, resultCode, data);  
         // A cancelled picker returns a result other than RESULT_OK, so the previous selection is
         // kept.
         if(resultCode==Activity.RESULT_OK) {
        	if (requestCode==1000) {
        		cityIds = data.getStringExtra("id");
        		city.setText(data.getStringExtra("name"));
        	}else if (requestCode==2000) {
        		goodsid = data.getStringExtra("id");
        		goods.setText(data.getStringExtra("name"));
			}
         }
    }
	
	/**
	 * 清空所有
	 */
	private void clearAllParams(){
		// After saving an edit, the host activity is closed; after saving a new coupon, every
		// field and both ids are reset so another can be entered.
		if(couponId!=null&&!"".equals(couponId)){
			getActivity().finish();
		}else{
			cityIds = "";
			goodsid = "";
			couponName.setText("");
			city.setText("");
			goods.setText("");
			goodsQuantity.setText("");
			goodsLimitPrice.setText("");
			rebateMoney.setText("");
			validDays.setText("");
			couponQuantity.setText("");
			time1.setText("");
			time2.setText("");
			radio.check(R.id.radiobutton1);
		}
	}
	
	/**
	 * Only the date part is formatted; the listener appends a fixed time of day.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * index picks the target field: 1 writes time1 with 00:00:00, and any other value writes time2
	 * with 23:59:59. For example, picking the same day for both gives a range that covers that
	 * whole day.
	 */
	class MySlideDateTimeListener extends SlideDateTimeListener{
		int index = 0;
		public MySlideDateTimeListener(int index){
			this.index = index;
		}
		
		@Override
		public void onDateTimeSet(Date date) {
			if (index==1) {
				time1.setText(mFormatter.format(date) + " 00:00:00");
			}else {
				time2.setText(mFormatter.format(date) + " 23:59:59");
			}
		}

		@Override
		public void onDateTimeCancel() {
		}
	}
}
