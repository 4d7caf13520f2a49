/*
 * A withdrawal screen: it fetches the withdrawable amount, a notice text and the payment types,
 * and only then lets the user enter an amount and submit a withdrawal request. onCreate calls
 * init, and init's response handler fills tcmny, swarning1, paymentTypeNames and ids before it
 * calls initView. So every view field except spinner1, and every listener, stays unset until that
 * response comes back with result 0. The amount box is checked against tcmny as the user types and
 * again in submit, which sends the payment-type id at the spinner's position together with the
 * typed amount.
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TXActivity extends BaseActivity {
    TextView all_but;
    EditText money;
    TextView warning;
    TextView warning1;

    /**
     * Withdrawable amount as the server's string, parsed to a double at each comparison and shown
     * as-is in messages.
     */
    String tcmny;
    String swarning1;
    Button submit;
    Spinner spinner1;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel arrays filled from the same list, so paymentTypeNames[i] is the label for ids[i].
     */
    private String[] paymentTypeNames,ids;
    /**
     * Spinner position, starting at 0, used directly as the index into ids when submitting.
     */
    int spinner1index;
    TextView remind;
    LinearLayout remid_lay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tx);
        setTopText("我的销售提现");
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setRightText("收支明细", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TXActivity.this, TXListActivity.class));
            }
        });

        // Loading starts here, and initView runs only from the success branch of this request.
        init();

    }

    /**
     * Needs tcmny, swarning1 and paymentTypeNames already set by init's response, since it shows
     * them and builds the spinner from them.
     */
    private void initView() {
        remid_lay=(LinearLayout)this.findViewById(R.id.remid_lay);
        remind=(TextView)this.findViewById(R.id.remind);
        all_but= (TextView) this.findViewById(R.id.all_but);
        warning= (TextView) this.findViewById(R.id.warning);
        warning1= (TextView) this.findViewById(R.id.warning1);
        submit= (Button) this.findViewById(R.id.submit);
        money= (EditText) this.findViewById(R.id.money);
        warning1.setText(swarning1);
        remind.setText("当前可提现金额 "+tcmny+" 元");
        all_but.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fills the box with the full withdrawable amount, which also fires the text
                // watcher below.
                money.setText(tcmny);
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text throws NumberFormatException, which is treated like a
                // valid amount: the warning is hidden and the reminder row shown. With tcmny
                // "100.5", typing "120" gives 120 > 100.5, so the warning appears and the reminder
                // hides.
                try {

                    String ss=money.getText().toString();
                    double dss=Double.parseDouble(ss);
                    double maxM=Double.parseDouble(tcmny);
                    if(dss>maxM){
                        warning.setText("输入金额超过可提现金额 " + tcmny + " 元");
                        warning.setVisibility(View.VISIBLE);
                        remid_lay.setVisibility(View.GONE);
                    }else {
                        warning.setVisibility(View.GONE);
                        remid_lay.setVisibility(View.VISIBLE);
                    }
                } catch (NumberFormatException e) {
                    warning.setVisibility(View.GONE);
                    remid_lay.setVisibility(View.VISIBLE);
                }

            }
        });
        // Adapter positions match paymentTypeNames, and so match ids through spinner1index.
        adapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item, paymentTypeNames);
        // 设置下拉样式
        adapter.setDropDownViewResource(R.layout.select_down_item);

        spinner1.setAdapter(adapter);
        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                spinner1index=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    private void init(){
        new DataUtil().GetToCashInfo(
                new TaskCallback(){

                    @Override
                    public void start() {

                    }

                    @Override
                    public void processResp(String resp) {
                        try {
                            JSONObject obj = new JSONObject(resp);
                            // Any other result code, or a JSONException, leaves the screen with no
                            // data and no listeners.
                            if(obj.getInt("result")==0){
                                obj=obj.getJSONObject("data");
                                tcmny=obj.getString("tcmny");
                                swarning1=obj.getString("tcmsg");

                                JSONArray _ptlst=obj.getJSONArray("_ptlst");
                                paymentTypeNames=new String[_ptlst.length()];
                                ids=new String[_ptlst.length()];

                                for (int i=0;i<_ptlst.length();i++){
                                    paymentTypeNames[i]=_ptlst.getJSONObject(i).getString("ptn");
                                    ids[i]=_ptlst.getJSONObject(i).getString("ptid");
                                }
                                initView();
                            }
                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void fail() {

                    }},TXActivity.this);
    }
    /**
     * Validates in order: the text must parse, then be above zero, then be no more than tcmny. An
     * empty box or text like "abc" gets the "cannot be empty" toast. "0" or "-5" gets "must be
     * greater than 0". With tcmny "50", "50" passes, because only a larger amount is rejected.
     */
    private void submit(){
        String ts=money.getText().toString();
        try {
            Double tb=Double.parseDouble(ts);
            if(tb<=0){
                Toast.makeText(TXActivity.this, "提现金额必须大于0", Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (NumberFormatException e) {
            Toast.makeText(TXActivity.this, "提现金额不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        double dss=Double.parseDouble(ts);
        double maxM=Double.parseDouble(tcmny);
        if(dss>maxM){
            Toast.makeText(TXActivity.this, "输入金额超过可提现金额 " + tcmny + " 元", Toast.LENGTH_SHORT).show();
        }else {
            // The raw typed text ts is sent unchanged, so "050" goes out as typed rather than as
            // 50.
            new DataUtil().ApplyToCash(ids[spinner1index],ts,new TaskCallback(){
                // Shown in start and dismissed in processResp and fail, so those two handlers
                // expect start to have run first.
                Dialog dialog;

                @Override
                public void start() {
                    dialog=DialogUtil.showProgressDialog(TXActivity.this, "", "");
                }

                @Override
                public void processResp(String resp) {
                    dialog.dismiss();
                    try {
                        JSONObject obj = JSonPrase.convert(resp, TXActivity.this);
                        if(obj.getInt("result")==0){
                            // The success toast adds the server's notice text, taken from
                            // warning1, then closes the screen.
                            Toast.makeText(TXActivity.this, "成功提交申请,"+warning1.getText().toString(), Toast.LENGTH_SHORT).show();
                            finish();
                        }else{
                            // On a non-zero result the data field is shown as the error message.
                            Toast.makeText(TXActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void fail() {
                    dialog.dismiss();
                }},TXActivity.this);
        }

    }
}
