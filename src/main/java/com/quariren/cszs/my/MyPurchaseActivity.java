/*
 * Shows the purchasing menu, with two tiles that open MyOrderActivity (order management) and
 * MyMark. The title-bar back button closes the screen.
 */
package com.quariren.cszs.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;

public class MyPurchaseActivity extends BaseActivity implements
		OnClickListener {
	LinearLayout ddgl_lay;
	LinearLayout wdsc_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mypurchase);
		setTopText("通达采购");
		setLeftButton(R.drawable.tit_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ddgl_lay = (LinearLayout) findViewById(R.id.ddgl_lay);
		wdsc_lay = (LinearLayout) findViewById(R.id.wdsc_lay);
		ddgl_lay.setOnClickListener(this);
		wdsc_lay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The shared click handler routes by view id. Ids other than the two tiles do nothing.
		switch (v.getId()) {
		case R.id.ddgl_lay:
			startActivity(new Intent(this, MyOrderActivity.class));
			break;
		case R.id.wdsc_lay:
			startActivity(new Intent(this, MyMark.class));
			break;
		}
	}
}
