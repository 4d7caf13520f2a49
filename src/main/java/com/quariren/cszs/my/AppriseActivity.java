package com.quariren.cszs.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.App;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.zj.foot_city.view.StarBarForApprise;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rates the goods of one purchase order. Extras: "oid" (order code) and "json" (the order's
 * _gdlst array as a string, items with gdn, gpurl, desc, cp, pp, unit, qut). Each goods item gets
 * a star bar and a comment; all are sent together through ApplyEvaluate.
 */
public class AppriseActivity extends BaseActivity {
	String oid;
	JSONArray goods;
	LinearLayout goods_lay;
	Button submit;
	List<StarBarForApprise> stars = new ArrayList<StarBarForApprise>();
	List<EditText> contents = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apprise);
		setTopText("订单评价");
		setLeftButton(R.drawable.tit_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		oid = getIntent().getStringExtra("oid");
		((TextView) findViewById(R.id.oid)).setText("订单号：" + (oid == null ? "" : oid));
		goods_lay = (LinearLayout) findViewById(R.id.goods_lay);
		submit = (Button) findViewById(R.id.submit);

		// A missing or malformed goods list leaves nothing to rate.
		try {
			goods = new JSONArray(getIntent().getStringExtra("json"));
		} catch (Exception e) {
			goods = new JSONArray();
		}
		LayoutInflater inflater = getLayoutInflater();
		for (int i = 0; i < goods.length(); i++) {
			JSONObject item = goods.optJSONObject(i);
			if (item == null)
				item = new JSONObject();
			View view = inflater.inflate(R.layout.apprise_goods_item, goods_lay, false);
			((TextView) view.findViewById(R.id.name)).setText(item.optString("gdn"));
			((TextView) view.findViewById(R.id.type)).setText(item.optString("desc"));
			((TextView) view.findViewById(R.id.cp)).setText("￥" + item.optString("cp") + "/" + item.optString("unit"));
			((TextView) view.findViewById(R.id.count)).setText("X " + item.optString("qut"));
			App.get().display((ImageView) view.findViewById(R.id.icon), item.optString("gpurl"));
			stars.add((StarBarForApprise) view.findViewById(R.id.star));
			contents.add((EditText) view.findViewById(R.id.content));
			goods_lay.addView(view);
		}

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * Sends one entry per goods item, in the order's goods order: idx (its index in _gdlst), gdn,
	 * rvs (the score out of 10, two per star, as Evaluate/GetEvaluateList reads it back) and rvc
	 * (the comment). Every item needs at least one star.
	 */
	private void submit() {
		if (stars.size() == 0) {
			Toast.makeText(this, "没有可评价的商品", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONArray evlst = new JSONArray();
		try {
			for (int i = 0; i < stars.size(); i++) {
				int rate = stars.get(i).getRate();
				if (rate < 1) {
					Toast.makeText(this, "请为每件商品评分", Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject ev = new JSONObject();
				ev.put("idx", i);
				ev.put("gdn", goods.optJSONObject(i) == null ? "" : goods.optJSONObject(i).optString("gdn"));
				ev.put("rvs", rate * 2);
				ev.put("rvc", contents.get(i).getText().toString().trim());
				evlst.put(ev);
			}
		} catch (JSONException e) {
			return;
		}

		new DataUtil().ApplyEvaluate(oid, evlst.toString(), new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(AppriseActivity.this, "", "正在提交...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						Toast.makeText(AppriseActivity.this, "评价成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(AppriseActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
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
