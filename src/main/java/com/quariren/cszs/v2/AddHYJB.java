/*
 * Creates or edits a member grade: an amount in ed2, a discount in ed3, and a grade type chosen in
 * spinner1. With an "id" extra the screen is in edit mode, and a delete action calls
 * DelMemberGrade after confirmation. loadInfo fills the parallel names/ids arrays from
 * GetMemberGradeTypeList and preselects the entry whose name equals the "mgn" extra. The spinner
 * listener tracks chooseid. submit validates both fields and the loaded list, then sends mgid,
 * ids[chooseid], names[chooseid], amount and discount through EditMemberGrade.
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shop.GoodsManagerFragment;
import com.quariren.cszs.util.DialogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddHYJB extends BaseActivity {
    EditText ed2,ed3;
    Spinner spinner1;
    Button submit;
    private ArrayAdapter<String> adapter1;
    private ArrayAdapter<String> adapter;
    /**
     * names holds each type's "mgn" and ids its "mcd" code, index-aligned so chooseid selects the
     * matching pair.
     */
    private String[] names,ids;
    int chooseid = 0;
    /**
     * mgid is null when creating, and that null is passed to EditMemberGrade unchanged. mgn is the
     * type name used to preselect the spinner.
     */
    String mgid,mgn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_hyjb);
        mgid=getIntent().getStringExtra("id");
        if(getIntent().getStringExtra("id")==null)
            setTopText("会员级别新增");
        else
            setTopText("会员级别编辑");
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        ed2=(EditText)findViewById(R.id.ed2);
        ed3=(EditText)findViewById(R.id.ed3);
        // Prefills the amount and discount from the "mny" and "rate" extras; both are empty in
        // create mode.
        ed2.setText(getIntent().getStringExtra("mny"));
        ed3.setText(getIntent().getStringExtra("rate"));
        submit=(Button)findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        this.setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Delete is offered only in edit mode, since there is no grade to remove when creating.
        if(getIntent().getStringExtra("id")!=null)
        {
            this.setRightText("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtil.showDialogFromConfig(AddHYJB.this, "提醒", "是否删除?", "取消", "确定", new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            if(msg.what==1)
                            {
                                delete();
                            }
                        }
                    });
                }
            });
        }
        // mgn is assigned before loadInfo issues its request, so the name match in the response
        // callback sees it.
        mgn=getIntent().getStringExtra("mgn");
        loadInfo();

    }

    private void delete()
    {
        new DataUtil().DelMemberGrade(mgid, new TaskCallback() {
            @Override
            public void start() {

            }
            @Override
            public void processResp(String content) {
                try {
                    JSONObject obj=new JSONObject(content);
                    if(obj.getInt("result")==0)
                    {
                        Toast.makeText(AddHYJB.this,"删除成功",Toast.LENGTH_SHORT).show();
                        GoodsManagerFragment.IFLOAD=true;
                        finish();
                    }else
                    {
                        Toast.makeText(AddHYJB.this,obj.getString("data"),Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }
            }
            @Override
            public void fail() {

            }
        }, this);
    }
    private void submit()
    {
        // Validation runs in order: the amount must be non-empty, but only the discount is checked
        // numerically.
        if(ed2.getText().toString().equals(""))
        {
            Toast.makeText(AddHYJB.this,"级别金额不能为空",Toast.LENGTH_SHORT).show();
        }else
        if(ed3.getText().toString().equals(""))
        {
            Toast.makeText(AddHYJB.this,"级别折扣不能为空",Toast.LENGTH_SHORT).show();
        }else
        if(parseDiscount(ed3.getText().toString())<=0||parseDiscount(ed3.getText().toString())>10)
        {
            Toast.makeText(AddHYJB.this,"折扣为大于0小于等于10的数值",Toast.LENGTH_SHORT).show();
        }else
        if(ids==null||names==null||ids.length==0)
        {
            loadInfo();
        }else
        {
            // The discount and amount are sent as the raw field text, not as the parsed numbers.
            new DataUtil().EditMemberGrade(mgid, ids[chooseid], names[chooseid], ed2.getText().toString(), ed3.getText().toString(), new TaskCallback() {
                Dialog dialog;
                @Override
                public void start() {
                    dialog=DialogUtil.showProgressDialog(AddHYJB.this,"","");
                }

                @Override
                public void processResp(String content) {
                    dialog.dismiss();
                    try {
                        JSONObject obj=new JSONObject(content);
                        if(obj.getString("result").equals("0"))
                        {
                            Toast.makeText(AddHYJB.this,"成功",Toast.LENGTH_SHORT).show();
                            finish();
                        }else
                        {
                            Toast.makeText(AddHYJB.this,obj.getString("data"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {

                    }
                }

                @Override
                public void fail() {
                    dialog.dismiss();
                }
            },this);
        }
    }

    /**
     * Returns 0 for text that Double.parseDouble cannot read, which falls inside the rejected
     * range of the discount check.
     */
    private double parseDiscount(String s)
    {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void loadInfo()
    {
        // Each element of the returned "_mglst" array supplies a type name "mgn" and a code "mcd".
        new DataUtil().GetMemberGradeTypeList("0", new TaskCallback() {
            Dialog dialog;
            @Override
            public void start() {
                dialog=DialogUtil.showProgressDialog(AddHYJB.this,"","");
            }
            @Override
            public void processResp(String content) {
                dialog.dismiss();
                try {
                    JSONObject obj=new JSONObject(content);
                    if(obj.getString("result").equals("0"))
                    {
                        JSONArray array=obj.getJSONObject("data").getJSONArray("_mglst");
                        names=new String[array.length()];
                        ids=new String[array.length()];
                        int tchoose=0;
                        for(int i=0;i<array.length();i++)
                        {
                            names[i]=array.getJSONObject(i).getString("mgn");
                            ids[i]=array.getJSONObject(i).getString("mcd");
                            // The preselection matches on the name, not on the code; with no match
                            // or a null mgn the first entry stays selected.
                            if(names[i].equals(mgn))
                                tchoose=i;
                        }
                        adapter=new ArrayAdapter<String>(AddHYJB.this,R.layout.simple_spinner_item,names);
                        adapter.setDropDownViewResource(R.layout.select_down_item);
                        spinner1.setAdapter(adapter);
                        spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                chooseid=position;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        // Selecting the row makes the spinner call onItemSelected, so chooseid
                        // follows the preselected entry.
                        spinner1.setSelection(tchoose);
                    }
                }catch (JSONException e)
                {

                }
            }
            @Override
            public void fail() {
                dialog.dismiss();

            }
        },this);
    }
}
