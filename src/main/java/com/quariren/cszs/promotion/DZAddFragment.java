/*
 * Fragment form that creates or edits a "DZ" promotion: name, supported cities, goods,
 * goods/gift/total quantities, begin and end time, and a two-way status choice. onCreateView
 * inflates the layout once, wires the widgets through init, and calls load when a non-empty
 * promotion id was passed in, so the form is filled from the server. Cities and goods are chosen
 * in other activities; their results come back through onActivityResult under request codes 1000
 * and 2000 and set cityIds and goodsid. The goods picker refuses to open until cityIds is set.
 * submit checks the fields in a fixed order and sends them with promid through
 * DataUtil.EditDZPromotionInfo.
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

public class DZAddFragment extends NormalFragment{

	
		
	private View rootView;
	
	/**
	 * Id of the promotion being edited; "" means no existing record. It is read from the arguments
	 * in onCreateView, sent with every save and reset to "" by clearAllParams.
	 */
	String promid="";
	EditText promotionName,goodsQuantity,giftQuantity,promotionQuantity;
	TextView city,time1,time2,goods;
	RadioGroup radio;
	Button submit;
	
	/**
	 * Stores promotionId under "PROMOTION_ID", the key onCreateView reads back; a null or "" id
	 * gives a blank form and no load call.
	 */
	public static DZAddFragment newInstance(String promotionId){
		DZAddFragment f = new DZAddFragment();
		Bundle b = new Bundle();
		b.putString("PROMOTION_ID", promotionId);
		f.setArguments(b);
		return f;
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached in rootView and returned again when the fragment's view is
		// recreated, so typed text survives; it is inflated with a null parent, so it is attached
		// only by the fragment container.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.add_promotion_dz, null);
		} 
		
		
		// A cached rootView may still sit in the old container; Android throws
		// IllegalStateException when a view that already has a parent is added again, so it is
		// detached first.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			
			parent.removeView(rootView);
		}
		
		// Assumes the fragment was built by newInstance; without arguments getArguments() returns
		// null and this line throws.
		promid=getArguments().getString("PROMOTION_ID");
		
		// init runs on every onCreateView, so listeners are registered again on the cached views
		// and the radio is reset to radiobutton1 before load can override it.
		init();
		
		if(promid!=null && !"".equals(promid)){
			load();
		}
		
		return rootView;
	}
	
	
	private void load(){
		DataUtil dataUtil=new DataUtil();
		
		// start shows a progress dialog, and both processResp and fail dismiss it. Only result 0
		// fills the form, from the nested "data" object; cityIds and goodsid are kept so the
		// pickers get the current selection and submit has the ids.
		dataUtil.GetDZPromotionInfo(promid, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj=JSonPrase.convert(resp, getActivity());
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
						
						// Reverses submit's mapping: "1" checks radiobutton1, any other value
						// checks radiobutton2.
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
		}, getActivity());
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		promotionName.requestFocus();
	}


	/**
	 * The fragment hides top_lay; DZEditActivity uses the same layout and leaves it shown.
	 */
	private void init(){
		((RelativeLayout)rootView.findViewById(R.id.top_lay)).setVisibility(View.GONE);
		
		city=(TextView) rootView.findViewById(R.id.city);
		goods=(TextView) rootView.findViewById(R.id.goods);
		
		time1=(TextView) rootView.findViewById(R.id.time1);
		time2=(TextView) rootView.findViewById(R.id.time2);
		
		promotionName=(EditText) rootView.findViewById(R.id.et_promotion_name);
		goodsQuantity=(EditText) rootView.findViewById(R.id.et_goods_quantity);
		giftQuantity=(EditText) rootView.findViewById(R.id.et_gift_quantity);
		promotionQuantity=(EditText) rootView.findViewById(R.id.et_promotion_quantity);
		
		radio=(RadioGroup) rootView.findViewById(R.id.radio);
		
		submit=(Button) rootView.findViewById(R.id.submit);
		
		radio.check(R.id.radiobutton1);

		
		city.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Sends the current cityIds as "selectCitys"; the chosen ids and names
						// return under request code 1000.
						Intent intent = new Intent(getActivity(), MuiltSelectCityByProvinceActivity.class);
						intent.putExtra("selectCitys", cityIds);
						startActivityForResult(intent, 1000);
					}
				});
		
		goods.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Goods are chosen per city set, so the picker opens only after a city selection
				// exists and gets cityIds as "citys"; its result returns under request code 2000.
				if(cityIds==null || "".equals(cityIds)){
					Toast.makeText(
							getActivity(),
							"请先选择城市。",
							Toast.LENGTH_SHORT).show();
					
					return;
				}
					Intent i = new Intent();// 首先声明一个Intent对象
					i.setClass(getActivity(), ChooseBrandGoodsActivity.class);
					i.putExtra("citys", cityIds);
					startActivityForResult(i, 2000);
				}
				});
		
		time1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				// Both date pickers open on the current moment and do not allow earlier dates; the
				// index 1 or 2 tells the listener which field to write.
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
	
	 /**
	  * Formats only the day; MySlideDateTimeListener appends a fixed time of day to it.
	  */
	 private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");

	    /**
	     * Index 1 writes time1 as the start of the picked day and any other index writes time2 as
	     * its end, so a day D becomes "D 00:00:00" or "D 23:59:59" and the range covers whole days
	     * at both ends.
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
	 * Each check shows a toast and returns, so only the first missing item is reported, in the
	 * order name, cities, goods, goods quantity, gift quantity, total quantity.
	 */
	private void submit(){
		if(promotionName.getText().toString().equals(""))
		{
			Toast.makeText(
					getActivity(),
					"促销名称不能为空",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		if(cityIds.equals(""))
		{
			Toast.makeText(
					getActivity(),
					"请选择促销支持城市。",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		if(goodsid.equals(""))
		{
			Toast.makeText(
					getActivity(),
					"请选择促销商品。",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		if(goodsQuantity.getText().toString().equals(""))
		{
			Toast.makeText(
					getActivity(),
					"促销商品数量满足条件不能为空",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		if(giftQuantity.getText().toString().equals(""))
		{
			Toast.makeText(
					getActivity(),
					"促销赠品数量不能为空",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		if(promotionQuantity.getText().toString().equals(""))
		{
			Toast.makeText(
					getActivity(),
					"促销总量不能为空",
					Toast.LENGTH_SHORT).show();
			
			return;
		}
		
		
		
		// Status is sent as "1" when radiobutton1 is checked and "0" otherwise.
		String st;
		if(radio.getCheckedRadioButtonId()==R.id.radiobutton1){
			st="1";
		}else{
			st="0";
		}
		
		DataUtil dataUtil=new DataUtil();
		
		// Argument order is cities, promid, name, goods id, goods quantity, gift quantity, total
		// quantity, begin, end, status; promid is "" for a form that has no loaded record. start
		// and fail do nothing, so no progress dialog is shown.
		dataUtil.EditDZPromotionInfo(cityIds,promid, promotionName.getText().toString(), goodsid, goodsQuantity.getText().toString(), giftQuantity.getText().toString(), promotionQuantity.getText().toString(), time1.getText().toString(), time2.getText().toString(), st, new TaskCallback() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj=JSonPrase.convert(resp, getActivity());
					if(obj.getInt("result")==0){
						
							Toast.makeText(
									getActivity(),
									"保存成功",
									Toast.LENGTH_SHORT).show();
							
							// After a successful save every field and selection is reset for
							// another entry, which is a new promotion.
							clearAllParams();
						
					}else
					{
						// On a non-zero result the server's "data" field is shown as the error
						// text.
						Toast.makeText(
								getActivity(),
								obj.getString("data"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {

				}
			}
			
			@Override
			public void fail() {
				
			}
		}, getActivity());
		
	}


	// 设置城市名称
	String cityIds="";
	/**
	 * cityIds and goodsid hold the ids returned by the pickers or by load; "" means nothing chosen
	 * yet, which the goods click and submit check for.
	 */
	String goodsid="";
	/**
	 * Only RESULT_OK is handled, so a cancelled picker keeps the earlier selection; the "id" extra
	 * is stored for submit and the "name" extra is shown.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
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

	/**
	 * Also returns the status radio to radiobutton1, the same default init sets.
	 */
	private void clearAllParams(){		
		
		promid="";
		cityIds="";
		goodsid="";		
		promotionName.setText("");
		city.setText("");
		goods.setText("");
		goodsQuantity.setText("");
		giftQuantity.setText("");
		promotionQuantity.setText("");		
		time1.setText("");
		time2.setText("");
		
		radio.check(R.id.radiobutton1);
	}
}
