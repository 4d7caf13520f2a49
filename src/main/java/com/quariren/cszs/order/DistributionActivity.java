/*
 * Shows the delivery details of one order, whose id comes in the "id" intent extra. onCreate binds
 * the nine text fields and the dial button, then requests the details, and the response fills the
 * fields. The dial button reads the courier's phone number back from text7, so it has something to
 * dial only after a successful load.
 */
package com.quariren.cszs.order;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;

import org.json.JSONException;
import org.json.JSONObject;

public class DistributionActivity extends BaseActivity {

	TextView text1,text2,text3,text4,text5,text6,text7,text8,text9;
	String id;
	Button call;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distribution_info);
		setTopText("配送信息");
		
		// The id is read before load() runs, because the request is made with it.
		id = getIntent().getStringExtra("id");
		
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		
		// init() runs before load() so that every text field is bound before processResp writes
		// into it.
		init();
		load();
	}

	private void init() {
		text1 = (TextView) findViewById(R.id.text1);
		text2 = (TextView) findViewById(R.id.text2);
		text3 = (TextView) findViewById(R.id.text3);
		text4 = (TextView) findViewById(R.id.text4);
		text5 = (TextView) findViewById(R.id.text5);
		text6 = (TextView) findViewById(R.id.text6);
		text7 = (TextView) findViewById(R.id.text7);
		text8 = (TextView) findViewById(R.id.text8);
		text9 = (TextView) findViewById(R.id.text9);

		call = (Button) findViewById(R.id.call);
		call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// text7 is filled from "exptel" by the response, so it stays empty until a load
				// succeeds or when the server sends an empty number.
				if(text7.getText().equals("")){
					Toast.makeText(DistributionActivity.this, "快递员电话为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// ACTION_DIAL opens the dialer with the number already filled in; it does not
				// place the call.
				Intent intent =new Intent(Intent.ACTION_DIAL);  
				Uri data = Uri.parse("tel:" + text7.getText().toString());  
				intent.setData(data);  
				startActivity(intent);  
			}
		});
	}

	private void load() {
		DataUtil du = new DataUtil();
		du.GetDeliveryInfo(id, new TaskCallback() {
			// The dialog is created in start() and dismissed in processResp or fail, so start()
			// has to be called before either of them.
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(DistributionActivity.this, "", "正在加载中...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = JSonPrase.convert(resp, DistributionActivity.this);

					// A result of 0 means success; any other value carries a message string in
					// "data", which is shown as a toast.
					if (obj.getInt("result") == 0) {
						// From here on, obj is the nested data object. If one key is missing,
						// getString throws and the catch ends the loop, so fields set before that
						// key keep their new text and the later ones keep their old text.
						obj = obj.getJSONObject("data");
						text1.setText(obj.getString("odcode"));
						text2.setText(obj.getString("odtm"));
						text3.setText(obj.getString("buyn"));
						text4.setText(obj.getString("pes"));
						text5.setText(obj.getString("sdaddr"));

						text6.setText(obj.getString("expn"));
						text7.setText(obj.getString("exptel"));
						text8.setText(obj.getString("expst"));
						text9.setText(obj.getString("arrvtm"));

					}else {
						Toast.makeText(DistributionActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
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
