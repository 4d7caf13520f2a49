/*
 * Edits one courier record, identified by the id extra from the launching Intent. getData() loads
 * the record's name, phone and card number into the fields. The save button sends the current
 * field contents back with the same id. Both requests show a progress dialog from start() and
 * dismiss it in processResp() or fail().
 */
package com.quariren.cszs.my;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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

public class EditExpress extends BaseActivity {

    /**
     * Courier id, read once in onCreate() and used both to load and to save. A missing extra makes
     * getStringExtra return null, and that null is passed to both requests.
     */
    String id;
    EditText name, phone, idcard;
    Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_express);
        setTopText("编辑");
        id = this.getIntent().getStringExtra("id");
        setLeftButton(R.drawable.tit_back, new OnClickListener() {

            @Override
            public void onClick(View v) {

                EditExpress.this.finish();
            }
        });

        // init() must bind the views before getData() runs, because its response writes into them.
        init();
        getData();
    }

    private void init() {

        name = (EditText) this.findViewById(R.id.name);
        phone = (EditText) this.findViewById(R.id.phone);
        idcard = (EditText) this.findViewById(R.id.idcard);
        save = (Button) this.findViewById(R.id.save);
        save.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                submit(id);
            }
        });
    }

    private void getData() {

        new DataUtil().GetExpressInfo(id, new TaskCallback() {

            Dialog dialog;

            @Override
            public void start() {

                dialog = DialogUtil.showProgressDialog(EditExpress.this, "", "");
            }

            @Override
            public void processResp(String str) {

                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(str);
                    // Only result 0 fills the fields from expn, exptel and card; otherwise they
                    // stay blank.
                    if (obj.getInt("result") == 0) {
                        obj = obj.getJSONObject("data");
                        name.setText(obj.getString("expn"));
                        phone.setText(obj.getString("exptel"));
                        idcard.setText(obj.getString("card"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void fail() {

                dialog.dismiss();
            }
        }, this);
    }

    /**
     * Sends whatever the fields hold, empty strings included, with no local check.
     */
    private void submit(String id) {

        new DataUtil().EditExpressInfo(id, name.getText().toString(), phone.getText().toString(), idcard.getText()
                .toString(), new TaskCallback() {

            Dialog dialog;

            @Override
            public void start() {

                dialog = DialogUtil.showProgressDialog(EditExpress.this, "", "修改快递员信息...");
            }

            @Override
            public void processResp(String str) {

                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(str);
                    // Success shows a toast but leaves the screen open; other results show
                    // nothing.
                    if (obj.getInt("result") == 0) {
                        Toast.makeText(EditExpress.this, "修改成功", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void fail() {

                dialog.dismiss();
            }
        }, this);
    }

}
