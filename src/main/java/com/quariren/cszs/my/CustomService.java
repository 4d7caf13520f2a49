/*
 * Lets the user file an after-sales request for an order. On creation it fetches the problem types
 * and shows the first one as the default. The user can pick another type through ChooseClassify,
 * and the choice comes back in onActivityResult(). The chosen type id is kept in pmtp, and
 * submit() sends it with the order number and the remark. A prefilled oid extra locks the order
 * field. Each request shows a progress dialog from start() and dismisses it in processResp() or
 * fail().
 */
package com.quariren.cszs.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.classify.ChooseClassify;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomService extends BaseActivity implements OnClickListener {

    Button submit;
    EditText oid, cust_bz;
    LinearLayout cus_lay;
    /**
     * Type id sent with the request. It starts as "1" and is replaced by the first fetched id in
     * getType() or by the cid the picker returns.
     */
    String pmtp = "1";
    /**
     * Parallel arrays filled by getType(), where ids[i] and names[i] describe the same problem
     * type. They stay null until a successful response, so opening the picker before then passes
     * null extras.
     */
    String[] ids;
    String[] names;
    TextView cus_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_service);
        setTopText("申请售后");
        setLeftButton(R.drawable.tit_back, new OnClickListener() {

            @Override
            public void onClick(View v) {

                CustomService.this.finish();
            }
        });

        submit = (Button) this.findViewById(R.id.submit);
        cus_lay = (LinearLayout) this.findViewById(R.id.cus_lay);
        oid = (EditText) this.findViewById(R.id.oid);
        cust_bz = (EditText) this.findViewById(R.id.cust_bz);
        cus_type = (TextView) this.findViewById(R.id.cus_type);

        // When the caller supplies an order id, it is shown and the field is disabled, so submit()
        // always sends that id.
        if (this.getIntent().getStringExtra("oid") != null) {
            oid.setText(this.getIntent().getStringExtra("oid"));
            oid.setEnabled(false);
        }

        cus_lay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(CustomService.this, ChooseClassify.class);
                i.putExtra("title", "选择申报问题");
                i.putExtra("ids", ids);
                i.putExtra("names", names);
                // Request code 3 is not checked on return; onActivityResult() reacts only to
                // result code 1.
                startActivityForResult(i, 3);
            }
        });
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                submit();
            }
        });

        getType();
    }

    private void getType() {

        // processResp() and fail() dismiss the dialog created in start(), so this callback relies
        // on start() running before either of them.
        new DataUtil().GetProblemTypeList(new TaskCallback() {

            Dialog dialog;

            @Override
            public void start() {

                dialog = DialogUtil.showProgressDialog(CustomService.this, "", "");
            }

            @Override
            public void processResp(String str) {

                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(str);
                    // Only result 0 counts as success. The arrays are rebuilt to the response
                    // length, so two entries give arrays of length 2 and pmtp becomes ids[0]. An
                    // empty list leaves pmtp and the label unchanged.
                    if (obj.getInt("result") == 0) {
                        JSONArray data = obj.getJSONArray("data");
                        ids = new String[data.length()];
                        names = new String[data.length()];
                        for (int i = 0; i < data.length(); i++) {
                            ids[i] = data.getJSONObject(i).getString("pmtpid");
                            names[i] = data.getJSONObject(i).getString("pmtpn");
                        }
                        if (data.length() > 0) {
                            pmtp = ids[0];
                            cus_type.setText(names[0]);
                        }
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void fail() {

                dialog.dismiss();
            }
        }, CustomService.this);
    }

    private void submit() {

        // Only an exactly empty order number is rejected; the remark may be empty.
        if (oid.getText().toString().equals("")) {
            Toast.makeText(this, "订单编号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        new DataUtil().ApplyCustomer(oid.getText().toString(), pmtp, cust_bz.getText().toString(),
                new TaskCallback() {

                    Dialog dialog;

                    @Override
                    public void start() {

                        dialog = DialogUtil.showProgressDialog(CustomService.this, "", "");
                    }

                    @Override
                    public void processResp(String str) {

                        dialog.dismiss();
                        try {
                            JSONObject obj = new JSONObject(str);
                            if (obj.getInt("result") == 0) {
                                Toast.makeText(CustomService.this, "成功申请售后", Toast.LENGTH_SHORT).show();
                                // On success it sets entries 0 and 4 of MyOrderFragment.needflush,
                                // then closes. Any other result shows the server's data text and
                                // keeps the screen open.
                                MyOrderFragment.needflush[0] = true;
                                MyOrderFragment.needflush[4] = true;
                                CustomService.this.finish();
                            } else {
                                Toast.makeText(CustomService.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {}
                    }

                    @Override
                    public void fail() {

                        dialog.dismiss();
                    }
                }, CustomService.this);
    }

    /**
     * Submits the same way as the submit button's own listener.
     */
    @Override
    public void onClick(View v) {

        submit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 carries the picked type: cid becomes pmtp and cname becomes the visible
        // label.
        if (resultCode == 1) {
            pmtp = data.getStringExtra("cid");
            cus_type.setText(data.getStringExtra("cname"));
        }
    }

}
