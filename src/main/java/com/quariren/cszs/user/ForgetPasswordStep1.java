/*
 * Collects a phone number, asks the server through DataUtil.GetIdentifyingCode to send a
 * verification code, and on success hands the number to ForgetPasswordStep2. The progress dialog
 * is created in the callback's start and dismissed in processResp or fail. On success it opens
 * step 2 with a "phone" extra, seeds step 2's shared countdown, and closes itself.
 */
package com.quariren.cszs.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第一步
 *
 */
public class ForgetPasswordStep1  extends  BaseActivity implements View.OnClickListener{

	
	/**
	 * The phone box is read again inside the response callback, so the number shown and passed on
	 * is whatever the box holds when the reply arrives.
	 */
	EditText phone;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpwd1);
        
        phone = (EditText)findViewById(R.id.phone);
        
        setTopText("找回密码");
        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
   		 @Override public void onClick(View v) {
   			finish();
   		    }
   		  });
    }
 
	@Override
	public void onClick(View v) {

    	// Opens step 2 with no "phone" extra, so getStringExtra there yields null.
    	Intent intent = new Intent(this, ForgetPasswordStep2.class);
    	startActivity(intent);
  
	}
	
	public void sendVer(View v){
		
		// Only an empty string is rejected; spaces pass through to the request.
		if(phone.getText().toString().equals("")){
			
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			
		}else{
			
			new DataUtil().GetIdentifyingCode(phone.getText().toString(),new TaskCallback(){

				Dialog dialog;
				@Override
				public void start() {
					// processResp and fail both dismiss this dialog, so they depend on start
					// having run first.
					dialog = DialogUtil.showProgressDialog(ForgetPasswordStep1.this, "", "正在获取验证码...");
				}

				@Override
				public void processResp(String resp) {
					
					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(resp);
						// A result of 0 means the code was sent; any other value shows the
						// server's "data" text instead.
						if (obj.getInt("result") == 0) {
							Toast.makeText(ForgetPasswordStep1.this, "已向"+phone.getText().toString()+"发送验证码",  Toast.LENGTH_SHORT)
								.show();
							
				        	Intent intent = new Intent(ForgetPasswordStep1.this, ForgetPasswordStep2.class);
				        	intent.putExtra("phone", phone.getText().toString());
				        	startActivity(intent);
				        	// Step 2's onCreate starts its countdown thread when ifsend is
				        	// non-zero, so this makes the resend button begin at 60 seconds.
				        	ForgetPasswordStep2.ifsend=60;
				        	// Closing this screen means going back from step 2 skips it.
				        	finish();
						} else {
							Toast.makeText(ForgetPasswordStep1.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void fail() {
					dialog.dismiss();
				}
				
			},this);
		}
	}
}
