/*
 * Shows the account screen. Each time it resumes, it fetches the member info and fills the account
 * and nickname labels. Its rows open the address list, the nickname editor and the password
 * editor. Because it reloads in onResume(), a nickname changed in EditNik appears when the user
 * comes back. One click handler, the activity itself, serves all three rows and the logout button
 * by switching on the view id.
 */
package com.quariren.cszs.my;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.user.LoginActivity;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.ShareUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EditAccount extends BaseActivity implements OnClickListener {

    Button         logout;
    /**
     * zh shows the account name and nc shows the nickname from the member-info response.
     */
    TextView       zh, nc, xgmm;
    LinearLayout   address_lay, nik_lay, pwd_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_edit);
        setTopText("账号管理");
        setLeftButton(R.drawable.tit_back, new OnClickListener() {

            @Override
            public void onClick(View v) {

                EditAccount.this.finish();
            }
        });
        
        zh = (TextView) this.findViewById(R.id.zh);
        nc = (TextView) this.findViewById(R.id.nc);
        xgmm = (TextView) this.findViewById(R.id.xgmm);
        
        address_lay = (LinearLayout) this.findViewById(R.id.address_lay);
        nik_lay = (LinearLayout) this.findViewById(R.id.nik_lay);
        pwd_lay = (LinearLayout) this.findViewById(R.id.pwd_lay);
        
        // The activity is the listener for every row, so onClick() needs a case for each id
        // registered here.
        address_lay.setOnClickListener(this);
        nik_lay.setOnClickListener(this);
        pwd_lay.setOnClickListener(this);
        logout = (Button) this.findViewById(R.id.logout);
       logout.setOnClickListener(this);
    }
    
    @Override
    protected void onResume() {

        super.onResume();
        // Runs on every return to the screen, not only the first show, so data edited in the child
        // screens is refreshed.
        load();
    }
    
    private void load() {

        // The progress dialog is created in start() and dismissed in processResp() or fail(),
        // which relies on start() coming first.
        new DataUtil().GetMemberInfo(new TaskCallback() {
            
            Dialog dialog;

            @Override
            public void start() {

                dialog = DialogUtil.showProgressDialog(EditAccount.this, "", "");
            }

            @Override
            public void processResp(String str) {

                dialog.dismiss();
                try {
                    JSONObject obj = new JSONObject(str);
                    // On result 0 the nik and acc fields are read from the data object; any other
                    // result leaves the labels as they were.
                    if (obj.getInt("result") == 0) {
                        obj = obj.getJSONObject("data");
                        String nik = obj.getString("nik");
                        String acc = obj.getString("acc");
                        zh.setText(acc);
                        nc.setText(nik);
                    }
                } catch (JSONException e) {}
            }

            @Override
            public void fail() {

                dialog.dismiss();
            }
        }, this);
    }
    
    @Override
    public void onClick(View v) {

        // Each row only starts its screen and keeps this one open, so onResume() reloads the info
        // when the user returns.
        switch (v.getId()) {
        case R.id.address_lay:
            Intent intent = new Intent(this, AddressList.class);
            startActivity(intent);
            break;
        case R.id.nik_lay:
            Intent intent1 = new Intent(this, EditNik.class);
            startActivity(intent1);
            break;
        case R.id.pwd_lay:
            Intent intent2 = new Intent(this, EditPwd.class);
            startActivity(intent2);
            break;
        // Logout stores empty strings for the saved username, password and session id, opens the
        // login screen and closes only this activity.
        case R.id.logout:
            ShareUtil.set("login_username", "");
            ShareUtil.set("login_pwd", "");
            Configuration.setSID("");
            Intent intent3 = new Intent(this, LoginActivity.class);
            startActivity(intent3);
            this.finish();
            break;
        }
    }
}
