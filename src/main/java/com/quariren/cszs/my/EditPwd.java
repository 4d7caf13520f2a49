/*
 * Changes the account password. submit() first checks the two new-password fields locally. It then
 * sends the old and new passwords through UpdatePassword and closes the screen on success. Server
 * errors are shown from the response's data text, and the screen stays open.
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

public class EditPwd extends BaseActivity implements OnClickListener {

    EditText old, new1, new2;
    Button   submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_pwd);
        setTopText("修改密码");
        setLeftButton(R.drawable.tit_back, new OnClickListener() {

            @Override
            public void onClick(View v) {

                EditPwd.this.finish();
            }
        });

        old = (EditText) this.findViewById(R.id.old);
        new1 = (EditText) this.findViewById(R.id.new1);
        new2 = (EditText) this.findViewById(R.id.new2);
        submit = (Button) this.findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    private void submit() {

        // The checks run in order, so an empty first new password fails before the match test. For
        // example, new1 "abc" and new2 "abd" pass the first check, stop at the second, and no
        // request is sent.
        if (new1.getText().toString().equals("")) {
            Toast.makeText(EditPwd.this, "新密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!new1.getText().toString().equals(new2.getText().toString())) {
            Toast.makeText(EditPwd.this, "两次密码不一致", Toast.LENGTH_SHORT).show();
            return;
        }
        // The old password is not checked locally; it may be empty, and the server decides.
        new DataUtil().UpdatePassword(old.getText().toString(), new1.getText().toString(), new TaskCallback() {

            Dialog dialog;

            @Override
            public void start() {

                dialog = DialogUtil.showProgressDialog(EditPwd.this, "", "");
            }

            @Override
            public void processResp(String str) {

                // The dialog comes from start(). Result 0 closes the screen; any other result
                // shows the data field in a toast.
                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(str);
                    if (obj.getInt("result") == 0) {
                        Toast.makeText(EditPwd.this, "修改成功", Toast.LENGTH_SHORT).show();
                        EditPwd.this.finish();
                    } else {
                        Toast.makeText(EditPwd.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void fail() {

                dialog.dismiss();
            }
        }, EditPwd.this);
    }

    /**
     * The activity is the submit button's listener, so each click runs the checks in submit().
     */
    @Override
    public void onClick(View v) {

        submit();
    }

}
