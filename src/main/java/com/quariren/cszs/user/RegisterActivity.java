/*
 * The countdown state is static and shared by every instance of this screen: ifsend and tmThread
 * change only under the class lock. sendVer claims the countdown through startCount before asking
 * for a code, and Register checks the fields before sending them. countThread lowers ifsend once a
 * second and posts a tick to staticHandler. This activity sets staticHandler in onCreate and
 * clears it in onDestroy, so the ticks relabel the button of whichever screen is open.
 */
package com.quariren.cszs.user;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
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
 * 注册: phone number, SMS code (resent after a 60 s countdown), password and its confirmation. On
 * success the screen closes and the user is back at the login screen.
 */
public class RegisterActivity extends BaseActivity {

	EditText phone, verification, pwd, pwd2;
	Button reSendVer;

	/**
	 * Seconds until a new code may be asked for; 0 means now.
	 */
	public static int ifsend = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		// Lets the static counting thread reach this instance's button. onDestroy sets it back to
		// null.
		staticHandler = handler;

		phone = (EditText) findViewById(R.id.phone);
		verification = (EditText) findViewById(R.id.verification);
		pwd = (EditText) findViewById(R.id.pwd);
		pwd2 = (EditText) findViewById(R.id.pwd2);

		reSendVer = (Button) findViewById(R.id.reSendVer);
		reSendVer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendVer(v);
			}
		});

		// A countdown left running by an earlier visit goes on showing on the button.
		synchronized (RegisterActivity.class) {
			// Starts no second thread when one is still counting, because a running thread clears
			// tmThread only once it reaches 0.
			if (ifsend != 0 && tmThread == null) {
				tmThread = new countThread();
				tmThread.start();
			}
		}

		setTopText("注册");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void sendVer(View v) {

		if (phone.getText().toString().equals("")) {

			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();

		} else if (startCount()) {

			final String sphone = phone.getText().toString();
			new DataUtil().GetRegIdentifyingCode(sphone, new TaskCallback() {

				Dialog dialog;

				@Override
				public void start() {
					dialog = DialogUtil.showProgressDialog(RegisterActivity.this, "", "正在获取验证码...");
				}

				@Override
				public void processResp(String resp) {

					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(resp);
						// A result of 0 means success. Otherwise the server's message in "data" is
						// shown. A reply that is not JSON, or lacks these keys, shows nothing.
						if (obj.getInt("result") == 0) {
							Toast.makeText(RegisterActivity.this, "已向" + sphone + "发送验证码", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(RegisterActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void fail() {
					dialog.dismiss();
				}

			}, this);

		} else {

			Toast.makeText(this, ifsend + "秒后再次发送", Toast.LENGTH_SHORT).show();

		}
	}

	public void Register(View v) {

		// The checks run in this order, and only the first one that fails shows its toast.
		if (phone.getText().toString().equals("")) {

			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();

		} else if (verification.getText().toString().equals("")) {

			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();

		} else if (pwd.getText().toString().equals("")) {

			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();

		} else if (!pwd.getText().toString().equals(pwd2.getText().toString())) {

			Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();

		} else {

			new DataUtil().GetRegInfo(phone.getText().toString(), verification.getText().toString(), pwd.getText().toString(), new TaskCallback() {

				Dialog dialog;

				@Override
				public void start() {
					dialog = DialogUtil.showProgressDialog(RegisterActivity.this, "", "正在注册...");
				}

				@Override
				public void processResp(String resp) {

					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(resp);
						if (obj.getInt("result") == 0) {
							Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(RegisterActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the button gone, a tick that arrives after destroy changes nothing.
		reSendVer = null;
		staticHandler = null;
	}

	static Handler staticHandler;
	static Thread tmThread;

	/**
	 * Returns false while a countdown runs, which makes sendVer show the remaining seconds.
	 * Otherwise it sets ifsend to 60 and returns true. For example, a tap at 0 starts 60; a second
	 * tap 20 s later gets false and a toast of about 40 seconds.
	 */
	private static synchronized boolean startCount() {
		if (ifsend != 0) {
			return false;
		}
		ifsend = 60;
		// A thread still asleep after its last tick sees the new 60 and keeps counting, so no new
		// one is needed.
		if (tmThread == null) {
			tmThread = new countThread();
			tmThread.start();
		}
		return true;
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (reSendVer != null) {
				// At 0 the button reads 重新获取 in orange; otherwise it shows the remaining seconds
				// in grey.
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

	private static class countThread extends Thread {
		@Override
		public void run() {
			super.run();

			while (true) {
				synchronized (RegisterActivity.class) {
					// Clearing tmThread under the lock means startCount sees either a live
					// counting thread or null.
					if (ifsend <= 0) {
						if (tmThread == this) {
							tmThread = null;
						}
						break;
					}
					ifsend--;
				}

				// Read once into a local so that onDestroy nulling the field between the check and
				// the send cannot cause a null call.
				Handler h = staticHandler;
				if (h != null) {

					h.sendEmptyMessage(0);

				}

				try {
					// One tick per second; an interrupt only cuts this wait short.
					Thread.sleep(1000);
				} catch (InterruptedException e) {

				}
			}
		}
	}
}
