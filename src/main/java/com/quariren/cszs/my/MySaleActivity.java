/*
 * Shows sales statistics. onCreate binds four tiles to one click handler and then calls load. load
 * fetches member info through DataUtil and fills in an order count and a ¥-prefixed money total.
 * The two summary tiles both open TodayOrderActivity. The other two open
 * FragmentContainerActivity, naming in the intent which statistics fragment to show and what title
 * to use.
 */
package com.quariren.cszs.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shop.FragmentContainerActivity;
import com.quariren.cszs.shop.GoodsSalesStatisticsFragment;
import com.quariren.cszs.shop.UserBuyStatisticsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MySaleActivity extends BaseActivity implements OnClickListener {
	TextView brdd_count;
	TextView brsr_money;
	LinearLayout brdd_lay;
	LinearLayout brsr_lay;
	LinearLayout dptj_lay;
	LinearLayout yhtj_lay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mysale);
		setTopText("销量统计");
		setLeftButton(R.drawable.tit_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		brdd_count = (TextView) findViewById(R.id.brdd_count);
		brsr_money = (TextView) findViewById(R.id.brsr_money);
		brdd_lay = (LinearLayout) findViewById(R.id.brdd_lay);
		brsr_lay = (LinearLayout) findViewById(R.id.brsr_lay);
		dptj_lay = (LinearLayout) findViewById(R.id.dptj_lay);
		yhtj_lay = (LinearLayout) findViewById(R.id.yhtj_lay);
		brdd_lay.setOnClickListener(this);
		brsr_lay.setOnClickListener(this);
		dptj_lay.setOnClickListener(this);
		yhtj_lay.setOnClickListener(this);
		load();
	}

	private void load() {
		// start and fail are empty, so no progress dialog appears. On failure, or on a non-zero
		// result, the two text views keep their layout text.
		new DataUtil().GetMemberInfo(new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						obj = obj.getJSONObject("data");
						String toln = obj.getString("toln");
						String tolm = obj.getString("tolm");
						brdd_count.setText(toln);
						// For example, tolm 230.5 shows as "￥230.5".
						brsr_money.setText("￥" + tolm);
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
			}
		}, MySaleActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.brdd_lay:
			startActivity(new Intent(MySaleActivity.this,
					TodayOrderActivity.class));
			break;
		case R.id.brsr_lay:
			startActivity(new Intent(MySaleActivity.this,
					TodayOrderActivity.class));
			break;
		case R.id.dptj_lay:
			// The container activity reads the "title" and "fragmentname" extras. The fragment is
			// given by its fully qualified class name.
			Intent intent = new Intent();
			intent.putExtra("title", "单品销量统计");
			intent.putExtra("fragmentname",
					GoodsSalesStatisticsFragment.class.getName());
			intent.setClass(MySaleActivity.this, FragmentContainerActivity.class);
			startActivity(intent);
			break;
		case R.id.yhtj_lay:

			// Reuses the intent variable declared in the previous case, which shares this switch
			// scope.
			intent = new Intent();
			intent.putExtra("title", "用户购买力统计");
			intent.putExtra("fragmentname",
					UserBuyStatisticsFragment.class.getName());
			intent.setClass(MySaleActivity.this, FragmentContainerActivity.class);
			startActivity(intent);
			break;
		}
	}
}
