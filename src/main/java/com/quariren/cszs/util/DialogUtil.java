/*
 * Builds the app's custom dialogs and reports the user's choice back to the caller through a
 * Handler rather than return values. Several confirm buttons send what=1 and cancel buttons send
 * 0, while the gift, pay and re-login dialogs send entered values or a chosen code. Most methods
 * inflate a layout into a themed Dialog, fill its texts, wire listeners and show it, and print any
 * setup exception. reLoginDialog shares the static staticHandler and tmThread with countThread,
 * and all three read and write LoginActivity.sendCount for a code countdown.
 */
package com.quariren.cszs.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.R;
import com.quariren.cszs.user.LoginActivity;

/***
 * 自定义Dialog
 *
 */
public class DialogUtil {

	/**
	 * Shows four texts, the last three parsed as HTML. Confirm sends what=1 and cancel dismisses
	 * then sends 0. A touch outside closes the dialog without sending anything, so callers may get
	 * no message at all.
	 */
	public static void showDialogSendOutInfo(final Context context, String str1, String str2, String str3, String str4,
			String btn1str, String btn2str, final Handler handler) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.sendout_info_dialog, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			final TextView cancel_btn = (TextView) layout
					.findViewById(R.id.cancelButton);
			cancel_btn.setText(btn1str);
			final Button confirm_btn = (Button) layout
					.findViewById(R.id.negativeButton);
			confirm_btn.setText(btn2str);
			TextView text1 = (TextView) layout.findViewById(R.id.text1);
			text1.setText(str1);
			TextView text2 = (TextView) layout.findViewById(R.id.text2);
			text2.setText(Html.fromHtml(str2));
			TextView text3 = (TextView) layout.findViewById(R.id.text3);
			text3.setText(Html.fromHtml(str3));
			TextView text4 = (TextView) layout.findViewById(R.id.text4);
			text4.setText(Html.fromHtml(str4));
			confirm_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Disabling the button first keeps a quick second tap from sending another
					// what=1.
					confirm_btn.setEnabled(false);
					handler.sendEmptyMessage(1);
					dialog.dismiss();
				}
			});

			cancel_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					handler.sendEmptyMessage(0);
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	// 只有确定按钮、不可取消的对话框
	public static void showDialogFromConfig(final Context context,String title,String msg,String btn2str,
			final Handler handler) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.logout_layout, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			final LinearLayout cancel_lay = (LinearLayout) layout
			.findViewById(R.id.cancel_lay);
			// Hiding cancel_lay leaves only the confirm button. Together with
			// setCancelable(false), this makes that button the only way to close the dialog.
			cancel_lay.setVisibility(View.GONE);
			final Button confirm_btn = (Button) layout
					.findViewById(R.id.negativeButton);
			confirm_btn.setText(btn2str);
			// title goes into the amount view and msg into the title view; here msg is plain text,
			// while the other overloads parse it as HTML.
			TextView text1 = (TextView) layout.findViewById(R.id.amount);
			text1.setText(title);
			TextView text2 = (TextView) layout.findViewById(R.id.title);
			text2.setText(msg);
			confirm_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					confirm_btn.setEnabled(false);
					dialog.dismiss();
				}
			});

			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * On confirm, sends what=1 with obj set to text1, text2 and text3 joined by commas. For
	 * example, 5, 20 and an empty third field give "5,20,". Cancel dismisses, then sends 0.
	 */
	public static void showDialogGift(final Context context, String btn1str,String btn2str, final Handler handler) {
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.gift_dialog, null);
			dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			final TextView cancel_btn = (TextView) layout.findViewById(R.id.cancelButton);
			cancel_btn.setText(btn1str);
			final Button confirm_btn = (Button) layout.findViewById(R.id.negativeButton);
			confirm_btn.setText(btn2str);
			final TextView text1 = (TextView) layout.findViewById(R.id.text1);
			final TextView text2 = (TextView) layout.findViewById(R.id.text2);
			final TextView text3 = (TextView) layout.findViewById(R.id.text3);
			confirm_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					confirm_btn.setEnabled(false);
					Message message=new Message();
					message.what=1;
					try {
						// text1 must parse as an integer of at least 1: "0" or "-3" shows the
						// amount toast, and empty or non-numeric text shows the empty toast.
						// Either way the button is re-enabled and the dialog stays open.
						int i=Integer.parseInt(text1.getText().toString());
						if(i<1){
							Toast.makeText(context, "抵用金额必须大于0", Toast.LENGTH_SHORT).show();
							confirm_btn.setEnabled(true);
							return;
						}
					} catch (NumberFormatException e) {
						Toast.makeText(context, "抵用金额不能为空", Toast.LENGTH_SHORT).show();
						confirm_btn.setEnabled(true);
						return;
					}
					try {
						// text2 only has to parse as an integer, so 0 or a negative value passes;
						// text3 is forwarded as typed.
						Integer.parseInt(text2.getText().toString());
					} catch (NumberFormatException e) {
						Toast.makeText(context, "最低使用金额不能为空", Toast.LENGTH_SHORT).show();
						confirm_btn.setEnabled(true);
						return;
					}
					message.obj=text1.getText().toString()+","+text2.getText().toString()+","+text3.getText().toString();
					handler.sendMessage(message);
					dialog.dismiss();
				}
			});

			cancel_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					handler.sendEmptyMessage(0);
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 支付方式选择对话框*/
	private static String mPayDialogType;
	/**
	 * Lets the user choose one of up to three pay methods, and sends the chosen code as the
	 * message what when pay is tapped. type preselects a method. typeArr decides which rows show:
	 * "13" shows pay_lay2 and pay_lay3 and hides pay_lay1. The selection lives in the static
	 * mPayDialogType, which each call resets to type and each row click overwrites.
	 */
	public static void showPayDialog(final Context context, String str1,String str2, 
			String typeArr, String type, final Handler handler) {
		
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.dialog_pay_layout, null);
			dialog.addContentView(layout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			
			TextView tvTtitle = (TextView) layout.findViewById(R.id.tv_title);
			TextView tvMoney = (TextView) layout.findViewById(R.id.tv_total_money);
			final ImageView pay_img1=(ImageView) layout.findViewById(R.id.pay_img1);
			final ImageView pay_img2=(ImageView) layout.findViewById(R.id.pay_img2);
			final ImageView pay_img3=(ImageView) layout.findViewById(R.id.pay_img3);
			final LinearLayout pay_lay1=(LinearLayout) layout.findViewById(R.id.pay_lay1);
			final LinearLayout pay_lay2=(LinearLayout) layout.findViewById(R.id.pay_lay2);
			final LinearLayout pay_lay3=(LinearLayout) layout.findViewById(R.id.pay_lay3);
			final Button btn_pay=(Button) layout.findViewById(R.id.btn_pay);
			tvTtitle.setText(str1);
			tvMoney.setText("￥ "+str2);
			mPayDialogType=type;
			// Code "1" maps to pay_img2 and code "2" to pay_img1, matching what the row listeners
			// store. Any other type highlights pay_img1, as "2" does.
			if(type.equals("1")){
				pay_img2.setBackgroundResource(R.drawable.but_bg3);
				pay_img1.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg1);
			}else if(type.equals("2")){
				pay_img1.setBackgroundResource(R.drawable.but_bg3);
				pay_img2.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg1);
			}else if(type.equals("3")){
				pay_img1.setBackgroundResource(R.drawable.but_bg1);
				pay_img2.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg3);
			}else{
				pay_img1.setBackgroundResource(R.drawable.but_bg3);
				pay_img2.setBackgroundResource(R.drawable.but_bg1);
				pay_img3.setBackgroundResource(R.drawable.but_bg1);
			}
			// indexOf matches the character anywhere in typeArr, so "1", "21" and "123" all show
			// pay_lay2.
			if(typeArr.indexOf("1")>-1){
				pay_lay2.setVisibility(View.VISIBLE);
			}else{
				pay_lay2.setVisibility(View.GONE);
			}
			if(typeArr.indexOf("2")>-1){
				pay_lay1.setVisibility(View.VISIBLE);
			}else{
				pay_lay1.setVisibility(View.GONE);
			}
			if(typeArr.indexOf("3")>-1){
				pay_lay3.setVisibility(View.VISIBLE);
			}else{
				pay_lay3.setVisibility(View.GONE);
			}
			pay_lay1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					pay_img1.setBackgroundResource(R.drawable.but_bg3);
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);

					mPayDialogType="2";
				}
			});
			pay_lay2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					pay_img2.setBackgroundResource(R.drawable.but_bg3);
					pay_img1.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg1);

					mPayDialogType="1";
				}
			});
			pay_lay3.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					pay_img2.setBackgroundResource(R.drawable.but_bg1);
					pay_img1.setBackgroundResource(R.drawable.but_bg1);
					pay_img3.setBackgroundResource(R.drawable.but_bg3);

					mPayDialogType="3";
				}
			});
			btn_pay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// With no row clicked, this sends the type passed in, parsed as an integer.
					handler.sendEmptyMessage(Integer.parseInt(mPayDialogType));
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Two-button form of the logout_layout dialog. msg is rendered as HTML, confirm sends what=1
	 * and cancel sends 0; a touch outside closes it silently.
	 */
	public static void showDialogFromConfig(final Context context,String title,String msg,String btn1str,String btn2str,
			final Handler handler) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.logout_layout, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			final TextView cancel_btn = (TextView) layout
					.findViewById(R.id.cancelButton);
			cancel_btn.setText(btn1str);
			final Button confirm_btn = (Button) layout
					.findViewById(R.id.negativeButton);
			confirm_btn.setText(btn2str);
			TextView text1 = (TextView) layout.findViewById(R.id.amount);
			text1.setText(title);
			TextView text2 = (TextView) layout.findViewById(R.id.title);
			text2.setText(Html.fromHtml(msg));
			confirm_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					confirm_btn.setEnabled(false);
					handler.sendEmptyMessage(1);
					dialog.dismiss();
				}
			});

			cancel_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					handler.sendEmptyMessage(0);
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Same as the two-button overload, but it also shows the msg view and fills it with submsg as
	 * HTML.
	 */
	public static void showDialogFromConfig(final Context context,String title,String msg,String submsg,String btn1str,String btn2str,
			final Handler handler) {
		try {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final Dialog dialog = new Dialog(context, R.style.Dialog);
			View layout = inflater.inflate(R.layout.logout_layout, null);
			dialog.addContentView(layout, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			final TextView cancel_btn = (TextView) layout
					.findViewById(R.id.cancelButton);
			cancel_btn.setText(btn1str);
			final Button confirm_btn = (Button) layout
					.findViewById(R.id.negativeButton);
			confirm_btn.setText(btn2str);
			TextView text1 = (TextView) layout.findViewById(R.id.amount);
			text1.setText(title);
			TextView text2 = (TextView) layout.findViewById(R.id.title);
			text2.setText(Html.fromHtml(msg));
			layout.findViewById(R.id.msg).setVisibility(View.VISIBLE);
			TextView text3 = (TextView) layout.findViewById(R.id.msg);
			text3.setText(Html.fromHtml(submsg));			

			confirm_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					confirm_btn.setEnabled(false);
					handler.sendEmptyMessage(1);
					dialog.dismiss();
				}
			});

			cancel_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					handler.sendEmptyMessage(0);
				}
			});
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Shows the dialog at once and returns it; closing it is up to the caller.
	 */
	public static Dialog showProgressDialog(final Context c, String text,
			String contenxt) {
		ProgressDialog progressDialog = new ProgressDialog(c);
		progressDialog.setMax(100);
		progressDialog.setProgressStyle(R.style.loading_dialog);
		progressDialog.setTitle(text);
		progressDialog.setMessage(contenxt);
		progressDialog.show();
		return progressDialog;
	}

	/**
	 * Shows a modal AlertDialog, not a Toast, whose single button only closes it.
	 */
	public static void showToast(final Context c, String text) {
		AlertDialog dialog = new AlertDialog.Builder(c).setTitle("提示")
				.setMessage(text).setPositiveButton("确定", null).create();
		dialog.show();
	}

	@SuppressWarnings("deprecation")
	public static void quitDialog(final Context context) {
		// Confirm opens the home screen and then calls System.exit(0), which ends the whole
		// process, so the home intent has to be started first. Cancel only dismisses.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Dialog dialog = new Dialog(context, R.style.Dialog);
		View layout = inflater.inflate(R.layout.logout_layout, null);
		dialog.addContentView(layout, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		Button cancelButton = (Button) layout
				.findViewById(R.id.cancelButton);
		Button negativeButton = (Button) layout
				.findViewById(R.id.negativeButton);
		// 取消
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// 确定
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Intent startMain = new Intent(Intent.ACTION_MAIN);
				startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startMain.addCategory(Intent.CATEGORY_HOME);
				context.startActivity(startMain);
				System.exit(0);
			}
		});
		dialog.show();
	}
	/**
	 * Handler of the open re-login dialog, read by countThread on each tick. While it is null the
	 * countdown keeps running but updates nothing.
	 */
	static Handler staticHandler;
	/**
	 * The running countdown thread, or null. reLoginDialog starts a new one only when this is
	 * null, and the thread clears it when it ends.
	 */
	static Thread tmThread;
	/**
	 * Re-login by verification code. The get-code button starts a 60-second countdown and sends
	 * what=11 so the caller can request a code for phone_num. Confirm sends what=22 with the
	 * entered code as obj. The countdown is kept in LoginActivity.sendCount, so that screen sees
	 * the same value.
	 */
	@SuppressWarnings("deprecation")
	public static void reLoginDialog(final Context context,final Handler handler,final String phone_num) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final Dialog dialog = new Dialog(context, R.style.Dialog1);
		View layout = inflater.inflate(R.layout.relogin_layout, null);
		dialog.addContentView(layout, new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		Button cancelButton = (Button) layout
				.findViewById(R.id.cancelButton);
		Button negativeButton = (Button) layout
				.findViewById(R.id.negativeButton);
		final Button getcode=(Button) layout.findViewById(R.id.getcode);
		final EditText code=(EditText) layout.findViewById(R.id.code);
		// Redraws the button from sendCount on the thread that called reLoginDialog. At 0 it
		// restores the get-code label; otherwise it shows the seconds left, so 42 becomes "42秒".
		staticHandler=new Handler() {
			public void handleMessage(Message msg) {
				if (getcode != null) {
					if (LoginActivity.sendCount == 0) {
						getcode.setTextColor(0xffff9501);
						getcode.setText("获取验证码");
					} else {
						getcode.setTextColor(0xffdcddd8);
						getcode.setText(LoginActivity.sendCount + "秒");
					}
				}
			}
		};
		// 取消
		cancelButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// Clearing staticHandler stops updates to this dialog's views; the countdown
				// thread keeps running.
				staticHandler=null;
			}
		});
		// 发送验证码
		getcode.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("static-access")
			@Override
			public void onClick(View arg0) {
				// While sendCount is above 0, a new request is refused with a toast showing the
				// seconds left.
				if(LoginActivity.sendCount==0){
					if(phone_num.equals("")){
						Toast.makeText(context, "手机号不能为空", Toast.LENGTH_SHORT).show();
					}else if(phone_num.length()!=11){
						Toast.makeText(context, "手机号必须为11位", Toast.LENGTH_SHORT).show();
					}else{
						// sendCount is set before the thread check. A thread still in its last
						// one-second sleep after reaching 0 finds 60 when it wakes and keeps
						// counting, so no second thread is needed.
						LoginActivity.sendCount = 60;
						if(tmThread==null){
							tmThread = new countThread();
							tmThread.start();
						}
						Message message=new Message();
						message.what=11;
						handler.sendMessage(message);
					}
				}else{
					Toast.makeText(context, LoginActivity.sendCount+"秒后才能再次发送", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 确定
		negativeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// An empty code keeps the dialog open; any other text is forwarded as is.
				if(code.getText().toString().equals("")){
					Toast.makeText(context, "验证码不能为空", Toast.LENGTH_SHORT).show();
				}else{
					dialog.dismiss();
					staticHandler=null;
					Message message=new Message();
					message.what=22;
					message.obj=code.getText().toString();
					handler.sendMessage(message);
				}
			}
		});
		dialog.show();
	}
	// 验证码倒计时，每秒通知一次界面
	private static class countThread extends Thread {
		/**
		 * Decrements sendCount once a second until it reaches 0, notifying staticHandler at each
		 * step. Starting from 60 this sends 60 updates, and the last one, at 0, restores the
		 * get-code label.
		 */
		public void run() {
			super.run();
			while (LoginActivity.sendCount > 0) {
				LoginActivity.sendCount--;
				// Reading staticHandler once into a local means a null set by the dialog between
				// the check and the send cannot hit the send.
				Handler h = staticHandler;
				if (h != null)
					h.sendEmptyMessage(0);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			// Clearing tmThread lets the next get-code tap start a fresh thread.
			tmThread = null;
		}
	}
}
