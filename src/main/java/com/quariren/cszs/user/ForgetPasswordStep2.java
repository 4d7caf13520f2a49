/*
 * Finishes password recovery by sending the phone number, the entered code and a new password to
 * DataUtil.ResetPassword. It also lets the user ask for a new code, limited by a 60-second
 * cooldown. The cooldown lives in static state shared across instances: ifsend holds the seconds
 * left, tmThread is the single countdown thread, and staticHandler is the handler of the screen
 * now showing. Once a second the thread lowers ifsend and posts an empty message, and the handler
 * redraws the resend button. onDestroy clears the handler and button, so ticks arriving after
 * teardown are dropped.
 */
package com.quariren.cszs.user;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第二步
 *
 */
public class ForgetPasswordStep2  extends  BaseActivity implements View.OnClickListener{

	TextView send_phone;
	EditText pwd,verification;
	Button reSendVer;
	
	String sphone;
	
	
	/**
	 * Seconds left before a resend is allowed; 0 means allowed. Step 1 or reSendVer sets it to 60,
	 * and only countThread lowers it.
	 */
	public static int ifsend = 0;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgotpwd2);
        
        sphone = getIntent().getStringExtra("phone");
        
        // Must run before any thread is started, so that ticks reach this instance rather than a
        // destroyed one.
        staticHandler = handler;
        
        send_phone = (TextView)findViewById(R.id.send_phone);
        pwd = (EditText)findViewById(R.id.pwd);
        
        reSendVer = (Button)findViewById(R.id.reSendVer);
        reSendVer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				reSendVer(v);
				
			}
		});
        
        // A second thread is started only when none is running. For example, reopening the screen
        // with 40 seconds left keeps the old thread, which now posts to this screen's handler.
        if(ifsend!=0 && tmThread==null){
        	
        	tmThread = new countThread();
			tmThread.start();
			
        }
        
      
        verification = (EditText)findViewById(R.id.verification);
        
        // Html.fromHtml turns the font tag into colored text around the number.
        String ts = "已向手机 <font color='#FF9501'>" + sphone + "</font> 发送验证码" ;

        
        send_phone.setText(Html.fromHtml(ts));
        
        setTopText("找回密码");
        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
   		 @Override public void onClick(View v) {
   			finish();
   		    }
   		  });
    }
	
	@Override
	public void onClick(View v) {
	
	}
	
	public void ResetPassword(View v){
		
		// The code is checked before the password, and only empty strings are rejected.
		if(verification.getText().toString().equals("")){
			
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			
		}else if(pwd.getText().toString().equals("")){
			
			Toast.makeText(this, "新密码不能为空", Toast.LENGTH_SHORT).show();
			
		}else{
			
			new DataUtil().ResetPassword(sphone, verification.getText().toString(),pwd.getText().toString(),new TaskCallback(){

				Dialog dialog;
				@Override
				public void start() {
					dialog = DialogUtil.showProgressDialog(ForgetPasswordStep2.this, "", "重置密码...");
				}

				@Override
				public void processResp(String resp) {
					
					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(resp);
						// On success, finish returns to whatever screen launched this one.
						if (obj.getInt("result") == 0) {
							Toast.makeText(ForgetPasswordStep2.this, "重置密码成功",  Toast.LENGTH_SHORT)
								.show();
			

							finish();
						} else {
							Toast.makeText(ForgetPasswordStep2.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		reSendVer = null;
		// With the handler null, countThread skips posting; it keeps counting down ifsend.
		staticHandler = null;
	}

	public void reSendVer(View v) {

		// Only a value of 0 allows a new request. Otherwise the toast shows the seconds left.
		if(ifsend==0){
			
			// Set before the request is made, so the cooldown runs whether the request succeeds or
			// fails. A tap 15 seconds later shows 45.
			ifsend = 60;
			
			if(tmThread==null){
				tmThread = new countThread();
				tmThread.start();
			}
			
			new DataUtil().GetIdentifyingCode(sphone, new TaskCallback() {

				Dialog dialog;

				@Override
				public void start() {
					dialog = DialogUtil.showProgressDialog(ForgetPasswordStep2.this, "", "正在获取验证码...");
				}

				@Override
				public void processResp(String resp) {

					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(resp);
						if (obj.getInt("result") == 0) {
							Toast.makeText(ForgetPasswordStep2.this, "再次向"+sphone+"发送验证码", Toast.LENGTH_SHORT).show();
							
							
						} else {
							Toast.makeText(ForgetPasswordStep2.this, obj.getString("data"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void fail() {
					dialog.dismiss();
				}

			},this);

		}else{
			
			Toast.makeText(this, ifsend+"秒后再次发送", Toast.LENGTH_SHORT).show();
			
		}

	}
	
	
	static Handler staticHandler;
	static Thread tmThread;
	
	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	Handler handler = new Handler(){
		
		

		@Override
		public void handleMessage(Message msg) {
			
			
			if (reSendVer!=null) {
				// At 0 the button turns orange with the re-fetch label. Otherwise it turns grey
				// and shows the seconds left.
				if (ifsend == 0) {
					reSendVer.setTextColor(0xFFFF9501);
					reSendVer.setText("重新获取");
				} else {
					reSendVer.setTextColor(0xFFDCDDD8);
					reSendVer.setText((ifsend + "秒"));
				}
			}
		}
		
		
	};

	/**
	 * Being a static nested class, it keeps no reference to any activity and works only through
	 * the static fields.
	 */
	private static class countThread extends Thread {
		@Override
		public void run() {
			super.run();

			// Starting at 60, each pass lowers ifsend, posts a tick and then sleeps 1 second. The
			// pass that reaches 0 posts the final redraw, then the loop ends, about 60 seconds in
			// all.
			while (ifsend > 0) {
				ifsend--;
				
				Handler h = staticHandler;
				if(h!=null){
					
					h.sendEmptyMessage(0);
					
				}

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
			}
			// Clearing this lets the next resend or onCreate start a fresh thread.
			tmThread = null;
		}
	}
}
