/*
 * Signs the user in. It records screen metrics and prefills the fields with the last credentials
 * that worked. load checks both fields, then calls DataUtil.Login with the phone, password, device
 * id and an optional verification code. A result of 0 saves the credentials, stores the session id
 * and account on Configuration, and opens MainTabActivity. A result of 1012 opens a dialog whose
 * Handler either asks for a code (what 11) or retries load with the code typed in (what 22). The
 * back key exits the whole app instead of closing this screen.
 */
package com.quariren.cszs.user;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quariren.cszs.App;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.ShareUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 *
 */
public class LoginActivity extends  BaseActivity {
 
	EditText phone,password;
	
	public static int sendCount = 0;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        setTopText("登录");
        
        phone = (EditText)findViewById(R.id.phone);
        password = (EditText)findViewById(R.id.password);
        
        //保存显示密度
        DisplayMetrics metric = new DisplayMetrics();
        // Density and pixel width are kept in static fields on Configuration so that later screens
        // can read them without a display lookup.
        getWindowManager().getDefaultDisplay().getMetrics(metric); 
        Configuration.DENSITY=metric.density;
        Configuration.SCWIDTH=metric.widthPixels;
        
        // These keys are written only after a successful login, so the fields show the last
        // credentials that worked.
        phone.setText(ShareUtil.get("login_username"));
        password.setText(ShareUtil.get("login_pwd"));
    }
 
	public void onViewClick(View v){
		// An ordinary login sends an empty code; only the 1012 dialog path supplies a real one.
		load("");
	}
	
	public void forgotPWD(View v){
		
		Intent intent = new Intent(this, ForgetPasswordStep1.class);
    	startActivity(intent);
    	
	}
	
	public void register(View v){
		
		Intent intent = new Intent(this, RegisterActivity.class);
    	startActivity(intent);
    	
	
		
	}
	private void load(String code) {
		
		
		
		if(phone.getText().toString().equals("")){
			
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
			
		}else if(password.getText().toString().equals("")){
			
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			
		}else{
			// getDeviceId needs the phone-state permission on Android.
			TelephonyManager tm =  (TelephonyManager) getBaseContext().getSystemService(TELEPHONY_SERVICE); 
			new DataUtil().Login(phone.getText().toString(), password.getText().toString(),tm.getDeviceId(),code,new TaskCallback(){

				Dialog dialog;
				@Override
				public void start() {
					dialog = DialogUtil.showProgressDialog(LoginActivity.this, "", "正在登录...");
				}

				@Override
				public void processResp(String resp) {
					
					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(resp);
						// The credentials are saved only on this path, so a failed attempt never
						// overwrites the stored pair.
						if (obj.getInt("result") == 0) {
							//保存用户名与密码
							ShareUtil.set("login_username", phone.getText().toString());
							ShareUtil.set("login_pwd", password.getText().toString());
							
							// obj now points at the "data" object, which holds "sid" and
							// "_mbi.acc"; a missing key throws JSONException and skips the
							// navigation.
							obj=obj.getJSONObject("data");
						
							Configuration.setSID(obj.getString("sid"));
							Configuration.ACC=obj.getJSONObject("_mbi").getString("acc");
							Intent intent = new Intent(LoginActivity.this, MainTabActivity.class);
					    	startActivity(intent);
					    	finish();
					    	
						} else if(obj.getInt("result") == 1012){
							
							// The phone number is passed to the dialog, which reports the user's
							// choice back through this Handler's what codes.
							DialogUtil.reLoginDialog(LoginActivity.this, new Handler(){

								@Override
								public void handleMessage(Message msg) {
									// This request shows no progress dialog; only a toast reports
									// the outcome, and fail is silent.
									if(msg.what == 11){
										new DataUtil().GetIdentifyingCode(phone.getText().toString(), new TaskCallback() {

											@Override
											public void start() {
											}

											@Override
											public void processResp(String resp) {
												try {
													JSONObject obj = new JSONObject(resp);
													if (obj.getInt("result") == 0) {
														Toast.makeText(LoginActivity.this, "已向"+phone.getText().toString()+"发送验证码", Toast.LENGTH_SHORT).show();
													} else {
														Toast.makeText(LoginActivity.this, obj.getString("data"),
																Toast.LENGTH_SHORT).show();
													}
												} catch (JSONException e) {
												}
											}

											@Override
											public void fail() {

											}

										},LoginActivity.this);
									}else if(msg.what == 22){
										 // msg.obj carries the typed code as a String. load checks
										 // both fields again and sends the login with that code,
										 // which may lead back to this dialog.
										 String code = (String) msg.obj;
										 load(code);
									}
								
								}
								
							}, phone.getText().toString());
							
							
						}else{
							// Any other result shows the server's "data" text, using the longer
							// toast length.
							Toast.makeText(LoginActivity.this, obj.getString("data"), Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void fail() {
					// Only the dialog is dismissed; the user sees no message.
					dialog.dismiss();
				}
				
			},this);
		}
	
		
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			exit();
			// Returning true consumes the back key, so the default handling that closes the
			// activity does not run.
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * 点击返回按钮时退出应用
	 */
	private void exit(){
		//退出
		App.get().exit();
		 
	}
}
