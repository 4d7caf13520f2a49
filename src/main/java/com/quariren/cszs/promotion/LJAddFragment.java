/*
 * Form for creating or editing one promotion: name, supported cities, a period type, money, return
 * money, quantity, start and end dates, and an open state. The promotion id comes from the
 * arguments set by newInstance. When it is non-empty, load() fetches the promotion and fills the
 * fields. submit() checks the required fields and sends everything through EditLJPromotionInfo
 * with that id. On success it either finishes the host activity (edit) or clears the form for the
 * next entry (add). Cities come back from a picker activity through onActivityResult, and dates
 * come from a picker dialog through MySlideDateTimeListener.
 */
package com.quariren.cszs.promotion;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.zj.foot_city.local.MuiltSelectCityByProvinceActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class LJAddFragment extends NormalFragment{
	private View rootView;
	/**
	 * Spinner labels. An index of 0 to 2 maps to server type 5 to 7, both in load() and in
	 * submit().
	 */
	private static final String[] ljTimes = {"月度","季度","年度"};
	
	EditText promotionName;
	EditText promotionMoney;
	EditText returnMoney;
	EditText promotionQuantity;
	TextView city;
	TextView time1;
	TextView time2;
	Button submit;
	ArrayAdapter<String> spinnerAdapter;
	Spinner spinner_lj;
	RadioGroup radio;
	
	/**
	 * A null or empty promid means a new promotion. Otherwise it is the id being edited, and
	 * submit() sends it back.
	 */
	String promid = "";
	/**
	 * Selected city ids as a single string, taken from the picker result or from loaded data.
	 * submit() refuses an empty value, and the picker receives it as the current selection.
	 */
	String cityIds = "";
	int ljTimesIndex = 0;
	/**
	 * Gives only the date part. MySlideDateTimeListener appends a fixed time of day.
	 */
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * onCreateView reads PROMOTION_ID from the arguments, so the fragment is meant to be created
	 * through this factory.
	 */
	public static LJAddFragment newInstance(String promotionId) {
		LJAddFragment f = new LJAddFragment();
		Bundle b = new Bundle();
		b.putString("PROMOTION_ID", promotionId);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuse the inflated view; detach it from any previous parent first
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.add_promotion_lj, null);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		// The id is re-read on every onCreateView, so a reused view in edit mode loads again.
		promid = getArguments().getString("PROMOTION_ID");
		init();
		// Only edit mode fetches existing values. An add form starts empty apart from the defaults
		// set in init().
		if (promid != null && !"".equals(promid)) {
			load();
		}
		
		return rootView;
	}

	private void load() {
		new DataUtil().GetLJPromotionInfo(promid, new TaskCallback() {
			Dialog dialog;
			
			@Override
			public void start() {
				// The progress dialog opens in start() and closes in processResp() or fail().
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				
				try {
					JSONObject obj = JSonPrase.convert(resp,getActivity());
					if (obj.getInt("result") == 0) {
						
						obj = obj.getJSONObject("data");
						// Kept so that the city picker preselects these cities and submit() sends
						// them again unchanged.
						cityIds = obj.getString("citys");
						promotionName.setText(obj.getString("promn"));
						city.setText(obj.getString("citynames"));
						// server types start at 5
						ljTimesIndex = obj.getInt("type")-5;
						// For example, server type 6 gives index 1, which selects the second
						// spinner label.
						spinner_lj.setSelection(ljTimesIndex);
						promotionMoney.setText(obj.getString("mny"));
						returnMoney.setText(obj.getString("rmny"));
						promotionQuantity.setText(obj.getString("pqty"));
						time1.setText(obj.getString("btm"));
						time2.setText(obj.getString("etm"));
						// Status "1" checks radiobutton1 and any other value checks radiobutton2.
						// submit() maps these back to "1" and "0".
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
		promotionName.requestFocus();
	}
	
	private void init() {
		((RelativeLayout) rootView.findViewById(R.id.top_lay)).setVisibility(View.GONE);
		
		city = (TextView) rootView.findViewById(R.id.city);
		time1 = (TextView) rootView.findViewById(R.id.time1);
		time2 = (TextView) rootView.findViewById(R.id.time2);
		promotionName = (EditText) rootView.findViewById(R.id.et_promotion_name);
		promotionMoney = (EditText) rootView.findViewById(R.id.et_promotion_money);
		returnMoney = (EditText) rootView.findViewById(R.id.et_return_money);
		promotionQuantity = (EditText) rootView.findViewById(R.id.et_promotion_quantity);
		radio=(RadioGroup)rootView.findViewById(R.id.radio);
		submit=(Button)rootView.findViewById(R.id.submit);
		
		// Default state. A new promotion is submitted with st "1" unless the user changes it.
		radio.check(R.id.radiobutton1);

		city.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), MuiltSelectCityByProvinceActivity.class);
				intent.putExtra("selectCitys", cityIds);
				// Request code 1000 is matched in onActivityResult, and the current cityIds are
				// passed as the initial selection.
				startActivityForResult(intent, 1000);
			}
		});
		
		time1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The picker opens on today, and today is the earliest date it allows.
				new SlideDateTimePicker1.Builder(getFragmentManager())
		         .setListener(new MySlideDateTimeListener(1))
		         .setInitialDate(new java.util.Date())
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
		         .setInitialDate(new java.util.Date())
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
		
		spinner_lj = (Spinner)rootView.findViewById(R.id.spinner1);
		spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_item,ljTimes);
		spinnerAdapter.setDropDownViewResource(R.layout.select_down_item);
		spinner_lj.setAdapter(spinnerAdapter);
		// Keeps ljTimesIndex in step with the spinner, since submit() reads the field and not the
		// spinner.
		spinner_lj.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ljTimesIndex = position;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	/**
	 * index 1 fills the start field and any other value fills the end field. Start gets "00:00:00"
	 * and end gets "23:59:59", so the period covers whole days. For example, a chosen date
	 * formatted as "D" becomes "D 23:59:59" for the end.
	 */
	class MySlideDateTimeListener extends SlideDateTimeListener {
		int index;
		public MySlideDateTimeListener(int index){
			this.index = index;
		}
        @Override
        public void onDateTimeSet(Date date){
    		if(index==1){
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
    
	/**
	 * Checks run in order, and the first empty field shows its toast and stops the submit. The two
	 * dates are not checked here.
	 */
	private void submit(){
		if(promotionName.getText().toString().equals("")){
			Toast.makeText(getActivity(), "促销名称不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(cityIds.equals("")){
			Toast.makeText(getActivity(), "请选择促销支持城市。", Toast.LENGTH_SHORT).show();
			return;
		}
		if(promotionMoney.getText().toString().equals("")){
			Toast.makeText(getActivity(), "促销金额满足条件不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(returnMoney.getText().toString().equals("")){
			Toast.makeText(getActivity(), "返利金额不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if(promotionQuantity.getText().toString().equals("")){
			Toast.makeText(getActivity(), "促销总量不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		String st = "";
		if(radio.getCheckedRadioButtonId() == R.id.radiobutton1){
			st = "1";
		}else{
			st = "0";
		}
		// The type sent is ljTimesIndex + 5. For example, index 2 (the third label) is sent as
		// "7".
		new DataUtil().EditLJPromotionInfo(cityIds, promid, promotionName.getText().toString(), String.valueOf(ljTimesIndex+5), promotionMoney.getText().toString(), returnMoney.getText().toString(), 
						promotionQuantity.getText().toString(), time1.getText().toString(), time2.getText().toString(), st, new TaskCallback() {
					
					@Override
					public void start() {
					}
					
					@Override
					public void processResp(String resp) {
						try {
							JSONObject obj = JSonPrase.convert(resp,getActivity());
							if (obj.getInt("result") == 0) {
								Toast.makeText(getActivity(), "保存成功", Toast.LENGTH_SHORT).show();
								// On success the form is cleared or the activity closes. Otherwise
								// the server's "data" string is shown as the error text.
								clearAllParams();
							}else{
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
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only OK results are used. The picker returns the ids under "id" and the display names
		// under "name".
		if(Activity.RESULT_OK == resultCode){
			if(requestCode == 1000){
				cityIds = data.getStringExtra("id");
				city.setText(data.getStringExtra("name"));
			}
		}
	}
	
	/**
	 * In edit mode the host activity closes after saving. In add mode every field returns to its
	 * initial state, including spinner index 0 and radiobutton1.
	 */
	private void clearAllParams(){
		if (promid != null && !"".equals(promid)) {
			getActivity().finish();
		}else{
			cityIds = "";
			promotionName.setText("");
			city.setText("");
			spinner_lj.setSelection(0);
			promotionMoney.setText("");
			returnMoney.setText("");
			promotionQuantity.setText("");
			time1.setText("");
			time2.setText("");
			radio.check(R.id.radiobutton1);
		}
		
	}

}
