/*
 * Shows the outcome of a payment chosen by the "type" intent extra, setting the title, image and
 * button for each of the three known values. The success button opens MainTabActivity, and the
 * failure and cancel buttons open MyOrderActivity; each click also finishes this screen. Any other
 * value leaves the layout's defaults and a button without a listener.
 */
package com.quariren.cszs.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.my.MyOrderActivity;

public class PayResultActivity extends BaseActivity {
	ImageView img;
	String type;
	Button button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		img = (ImageView)findViewById(R.id.img);
		button = (Button)findViewById(R.id.button);
		type = getIntent().getStringExtra("type"); ///1：付款成功，2：付款失败，3：取消付款 
		// The back button only closes this screen without opening another one.
		setLeftButton(R.drawable.tit_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if(type.equals("1")){
			setTopText("付款成功");
			img.setImageResource(R.drawable.null_bg3);
			button.setText("返回首页");
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PayResultActivity.this,MainTabActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}else if(type.equals("2")){
			setTopText("付款失败");
			img.setImageResource(R.drawable.null_bg4);
			button.setText("订单列表");
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PayResultActivity.this,MyOrderActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}else if(type.equals("3")){
			setTopText("取消付款");
			img.setImageResource(R.drawable.null_bg4);
			button.setText("订单列表");
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PayResultActivity.this,MyOrderActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}
		
		
		
		
		
		
	}
}
