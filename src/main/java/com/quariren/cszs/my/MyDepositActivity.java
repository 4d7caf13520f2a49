/*
 * Shows the deposit menu with three rows. One opens the payment screen for module B_ALL, one opens
 * the list of deposit orders, and one sends a deposit return request and shows the server's
 * message.
 */
package com.quariren.cszs.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.user.DepositActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDepositActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * jn_lay opens payment, jl_lay opens the order list and th_lay sends the return request; all
     * three route to onClick.
     */
    LinearLayout jn_lay,jl_lay,th_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_mydeposit);

        setTopText("保证金");

        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDepositActivity.this.finish();
            }
        });

        jn_lay = (LinearLayout)findViewById(R.id.jn_lay);
        jl_lay = (LinearLayout)findViewById(R.id.jl_lay);
        th_lay = (LinearLayout)findViewById(R.id.th_lay);

        jn_lay.setOnClickListener(this);
        jl_lay.setOnClickListener(this);
        th_lay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.jn_lay:
                Intent intent = new Intent(this, DepositActivity.class);
                // from marks the caller as the my section, and the MODULE_ extras give the deposit
                // scope and title shown on the payment screen.
                intent.putExtra("from", "my");
                intent.putExtra("MODULE_ID", "B_ALL");
                intent.putExtra("MODULE_TITLE", "保证金");
                intent.putExtra("MODULE_DESC", "");

                startActivity(intent);
                break;
            case  R.id.jl_lay:
                // Uses the same B_ALL scope as the payment row, so the list shows orders for the
                // module paid here.
                intent = new Intent(this,MyDepositPayListActivity.class);
                intent.putExtra("from", "my");
                intent.putExtra("MODULE_ID", "B_ALL");
                startActivity(intent);
                break;
            case R.id.th_lay:
                        // Sends the return request with an empty argument. start and fail do
                        // nothing, so no progress dialog appears and a failed request changes
                        // nothing on screen.
                        new DataUtil().ReturnDeposit("", new TaskCallback() {

                            @Override
                            public void start() {

                            }

                            @Override
                            public void processResp(String resp) {
                                try {
                                    final JSONObject obj = new JSONObject(resp);
                                    String result = obj.getString("result");
                                    // Only result 10000 shows the data text as a toast; any other
                                    // code produces no visible response.
                                    if (result.equals("10000")) {
                                        String tip = obj.getString("data");
                                        Toast.makeText(MyDepositActivity.this, tip, Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void fail() {

                            }
                        }, this);
                break;
        }
    }
}
