/*
 * Form for adding a courier record by ID card number, name and phone. Submit checks that the
 * fields are filled, then sends them. On success it closes. On failure it shows the server's
 * message or a network error toast.
 */
package com.quariren.cszs.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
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

@SuppressLint("NewApi")
public class AddExpress extends BaseActivity {
	EditText name, phone, idcard;
	Button submit;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_express);
		setTopText("新增");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		init();
	}

	private void init() {
		name = (EditText) findViewById(R.id.name);
		phone = (EditText) findViewById(R.id.phone);
		idcard = (EditText) findViewById(R.id.idcard);

		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit("");
			}
		});
	}

	/**
	 * Checks the ID card first, then name, then phone; only the first empty field is reported, and
	 * no request is sent until all three are filled.
	 */
	private void submit(String id) {
		if (idcard.getText().toString().equals("")) {
			Toast.makeText(this, "身份证号不能为空", Toast.LENGTH_SHORT).show();
		} else if (name.getText().toString().equals("")) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (phone.getText().toString().equals("")) {
			Toast.makeText(this, "联系号码不能为空", Toast.LENGTH_SHORT).show();
		} else {
			// The progress dialog opened in start() is dismissed in both processResp() and fail(),
			// so those depend on start() running first.
			new DataUtil().EditExpressInfo("", name.getText().toString(), phone.getText().toString(), idcard.getText().toString(), new TaskCallback() {
				Dialog dialog;

				public void start() {
					dialog = DialogUtil.showProgressDialog(AddExpress.this, "", "新增快递员...");
				}

				public void processResp(String data) {
					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(data);
						if (obj.getInt("result") == 0) {
							Toast.makeText(AddExpress.this, "新增成功", Toast.LENGTH_SHORT).show();
							AddExpress.this.finish();
						} else {
							// On a non-zero result the server's "data" value is shown as the error
							// text.
							Toast.makeText(AddExpress.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {

					}
				}

				public void fail() {
					dialog.dismiss();
					Toast.makeText(AddExpress.this, "网络请求失败", Toast.LENGTH_SHORT).show();
				}
			}, this);
		}
	}
}
