/* Stand-in for zxing's camera scanner (a device: the code is typed in); outside code not served here, see README. */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.v2.ViewEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Stand-in for zxing's camera scanner (there is no camera here): the code is typed by hand. OK
 * looks it up with the same base-goods search ChooseGoods makes (DataUtil.GetBaseGoodsList with
 * the code as "scan") and hands the matches back the way ChooseGoods does: result code 22, an
 * ArrayList of ViewEntity (id, name) under "entity". For "index" 3 (a package) every match goes
 * back, otherwise the first. No match keeps the screen open with a message.
 */
public class CaptureActivity extends Activity {

	private EditText codeEdit;
	private Button okButton;
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		index = getIntent().getIntExtra("index", 0);
		float density = getResources().getDisplayMetrics().density;
		int pad = (int) (16 * density);

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		TextView label = new TextView(this);
		label.setText("输入商品条码");
		root.addView(label);

		codeEdit = new EditText(this);
		codeEdit.setSingleLine(true);
		codeEdit.setInputType(InputType.TYPE_CLASS_TEXT);
		root.addView(codeEdit, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		okButton = new Button(this);
		okButton.setText("确定");
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lookUp();
			}
		});
		root.addView(okButton, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private void lookUp() {
		String code = codeEdit.getText().toString().trim();
		if (code.length() == 0) {
			Toast.makeText(this, "请输入条码", Toast.LENGTH_SHORT).show();
			return;
		}
		new DataUtil().GetBaseGoodsList("", code, new TaskCallback() {
			@Override
			public void start() {
				okButton.setEnabled(false);
			}

			@Override
			public void processResp(String resp) {
				okButton.setEnabled(true);
				ArrayList<ViewEntity> found = new ArrayList<ViewEntity>();
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") != 0) {
						Toast.makeText(CaptureActivity.this, obj.optString("msg", "查询失败"),
								Toast.LENGTH_SHORT).show();
						return;
					}
					JSONArray list = obj.getJSONObject("data").getJSONArray("_gdlst");
					for (int i = 0; i < list.length(); i++) {
						ViewEntity e = new ViewEntity();
						e.setId(list.getJSONObject(i).getString("bgid"));
						e.setName(list.getJSONObject(i).getString("bgn"));
						found.add(e);
						if (index != 3) {
							break;
						}
					}
				} catch (JSONException e) {
				}
				if (found.isEmpty()) {
					Toast.makeText(CaptureActivity.this, "没有找到该商品", Toast.LENGTH_SHORT).show();
					return;
				}
				Bundle b = new Bundle();
				b.putSerializable("entity", found);
				Intent intent = new Intent();
				intent.putExtras(b);
				setResult(22, intent);
				finish();
			}

			@Override
			public void fail() {
				okButton.setEnabled(true);
			}
		}, this);
	}
}
