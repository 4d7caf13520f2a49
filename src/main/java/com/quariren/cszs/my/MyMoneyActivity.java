/*
 * Screen for the user's funds with two tappable rows: tx_lay opens TXActivity and js_lay opens
 * BalanceActivity, and the title bar's back button closes the screen.
 */
package com.quariren.cszs.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.v2.TXActivity;

//我的金库
public class MyMoneyActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout tx_lay, js_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mymoney);
		setTopText("我的金库");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tx_lay = (LinearLayout) findViewById(R.id.tx_lay);
		js_lay = (LinearLayout) findViewById(R.id.js_lay);

		tx_lay.setOnClickListener(this);
		js_lay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both rows use this activity as their listener, so the clicked view's id decides which
		// screen starts.
		switch (v.getId()) {
		case R.id.tx_lay: {
			startActivity(new Intent(this, TXActivity.class));
		}
		break;
		case R.id.js_lay: {
			startActivity(new Intent(this, BalanceActivity.class));
		}
		break;
		}
	}

}
