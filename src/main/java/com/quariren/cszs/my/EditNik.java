/*
 * Changes the shop's display name. submit() rejects an empty entry and sends the text with
 * UpdateInfo. On success the screen closes, so EditAccount reloads the name in its onResume(). A
 * server rejection shows the response's data text and keeps the screen open.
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

public class EditNik extends BaseActivity implements OnClickListener {

    EditText nik;
    Button   submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_nikname);
        setTopText("修改店铺名");
        setLeftButton(R.drawable.tit_back, new OnClickListener() {

            @Override
            public void onClick(View v) {

                EditNik.this.finish();
            }
        });

        nik = (EditText) this.findViewById(R.id.nik);
        submit = (Button) this.findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    private void submit() {

        // Only an exactly empty string is refused; a name made of spaces is sent as it is.
        if (nik.getText().toString().equals("")) {
            Toast.makeText(EditNik.this, "昵称不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        new DataUtil().UpdateInfo(nik.getText().toString(), new TaskCallback() {

            Dialog dialog;

            @Override
            public void start() {

                dialog = DialogUtil.showProgressDialog(EditNik.this, "", "");
            }

            @Override
            public void processResp(String str) {

                // Dismisses the dialog created in start(), so start() must run before this
                // callback.
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(str);
                    if (obj.getInt("result") == 0) {
                        Toast.makeText(EditNik.this, "修改成功", Toast.LENGTH_SHORT).show();
                        EditNik.this.finish();
                    } else {
                        Toast.makeText(EditNik.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void fail() {

                dialog.dismiss();
            }
        }, EditNik.this);
    }

    /**
     * Registered on the submit button in onCreate(), so every click goes straight to submit().
     */
    @Override
    public void onClick(View v) {

        submit();
    }

}
