/*
 * Lets the user attach a member grade to a catering entry, or remove an existing attachment. The
 * incoming extras say which mode applies. When no "id" extra is passed, the user picks the entry
 * through ChooseCYAYAcitivity, and the result sets rid and the ed2 label. loadInfo fills the
 * parallel names/ids arrays from GetMemberGradeList and binds them to spinner1, whose listener
 * keeps chooseid in step with the selection. submit checks rid and the loaded ids, then sends mid,
 * rid and ids[chooseid] through AppointMember. delete sends mgid and mid through DelAppointMember
 * after the user confirms.
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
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

public class AddCYHY extends BaseActivity {
    TextView ed2;
    Spinner spinner1;
    Button submit;
    private ArrayAdapter<String> adapter;
    /**
     * Parallel arrays filled by loadInfo: names[i] is the label shown in the spinner and ids[i] is
     * the matching "mgid" sent on submit. Both stay null until the grade list has loaded.
     */
    private String[] names,ids;
    /**
     * Spinner position of the current choice, used as the index into ids. It stays 0 until the
     * spinner reports a selection.
     */
    int chooseid = 0;
    /**
     * mid comes from the "id" extra and is null in pick mode. rid comes from the "rid" extra or
     * from the picker result. mgid is the grade to preselect, and isapp gates the delete action.
     */
    String mid,rid,mgid,isapp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_cyhy);
        mid=getIntent().getStringExtra("id");
        rid=getIntent().getStringExtra("rid");
        mgid=getIntent().getStringExtra("mgid");
        isapp=getIntent().getStringExtra("isapp");
        // Both branches set the same title text, so the title does not depend on whether an id was
        // passed.
        if(getIntent().getStringExtra("id")==null)
            setTopText("指定餐饮会员");
        else
            setTopText("指定餐饮会员");
        spinner1 = (Spinner) findViewById(R.id.spinner1);
        ed2=(TextView)findViewById(R.id.ed2);
        // Shows the "mny" extra at first; in pick mode it is replaced by the name of the chosen
        // entry when the picker returns.
        ed2.setText(getIntent().getStringExtra("mny"));
       // Only without an "id" extra does tapping ed2 open the picker with request code 11. With an
       // id, rid stays as passed in.
       if(getIntent().getStringExtra("id")==null)
       {
           ed2.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   Intent i=new Intent(AddCYHY.this,ChooseCYAYAcitivity.class);
                   startActivityForResult(i,11);
               }
           });
       }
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
        // The id check comes first, so with no id the isapp comparison never runs; delete is
        // offered only when both an id exists and isapp is "1".
        if(getIntent().getStringExtra("id")!=null&&isapp.equals("1"))
        {
            this.setRightText("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler treats message code 1 as the confirm button; any other code
                    // leaves the record untouched.
                    DialogUtil.showDialogFromConfig(AddCYHY.this, "提醒", "是否删除?", "取消", "确定", new Handler() {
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
        loadInfo();
    }

    private void delete()
    {
        // start() is empty here, so unlike submit and loadInfo no progress dialog is shown during
        // the delete request.
        new DataUtil().DelAppointMember(mgid, mid, new TaskCallback() {
            @Override
            public void start() {

            }
            @Override
            public void processResp(String content) {
                try {
                    JSONObject obj=new JSONObject(content);
                    // The result is read as an int here, while submit and loadInfo compare it as
                    // the string "0"; org.json coerces either way, so both forms accept a zero
                    // value.
                    if(obj.getInt("result")==0)
                    {
                        Toast.makeText(AddCYHY.this,"删除成功",Toast.LENGTH_SHORT).show();
                        // Raises the shared static flag on GoodsManagerFragment before closing
                        // this screen.
                        GoodsManagerFragment.IFLOAD=true;
                        finish();
                    }else
                    {
                        // On a nonzero result the "data" field is taken as the message text to
                        // show.
                        Toast.makeText(AddCYHY.this,obj.getString("data"),Toast.LENGTH_SHORT).show();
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

         // The checks run in order: first an entry must be chosen, then the grade list must have
         // loaded. Only when both pass is a request sent.
         if(rid==null)
        {
            Toast.makeText(AddCYHY.this,"餐饮企业不能为空",Toast.LENGTH_SHORT).show();
        }else if(ids==null||ids.length==0)
        {
            Toast.makeText(AddCYHY.this,"会员等级不能为空",Toast.LENGTH_SHORT).show();
        }else
        {
            // Because chooseid is the spinner position and ids is built in spinner order, picking
            // the second of three grades gives chooseid 1 and sends ids[1].
            new DataUtil().AppointMember(mid, rid, ids[chooseid] , new TaskCallback() {
                Dialog dialog;
                @Override
                public void start() {
                    // The dialog lives in this callback instance, is created in start() and is
                    // dismissed in both processResp and fail, so each request closes its own
                    // dialog.
                    dialog=DialogUtil.showProgressDialog(AddCYHY.this,"","");
                }

                @Override
                public void processResp(String content) {
                    dialog.dismiss();
                    try {
                        JSONObject obj=new JSONObject(content);
                        if(obj.getString("result").equals("0"))
                        {
                            Toast.makeText(AddCYHY.this,"成功",Toast.LENGTH_SHORT).show();
                            finish();
                        }else
                        {
                            Toast.makeText(AddCYHY.this,obj.getString("data"),Toast.LENGTH_SHORT).show();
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

    private void loadInfo()
    {
        // Each element of the returned "_mglst" array supplies a display name "mgn" and an id
        // "mgid".
        new DataUtil().GetMemberGradeList("0", new TaskCallback() {
            Dialog dialog;
            @Override
            public void start() {
                dialog=DialogUtil.showProgressDialog(AddCYHY.this,"","");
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
                        // tchoose stays 0 when mgid is null or matches nothing, so the first grade
                        // is shown. With duplicate ids the loop keeps going and the last match
                        // wins.
                        int tchoose=0;
                        for(int i=0;i<array.length();i++)
                        {
                            names[i]=array.getJSONObject(i).getString("mgn");
                            ids[i]=array.getJSONObject(i).getString("mgid");
                            if(ids[i].equals(mgid))
                                tchoose=i;
                        }
                        adapter=new ArrayAdapter<String>(AddCYHY.this,R.layout.simple_spinner_item,names);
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
                        // Selecting the preselected row makes the spinner call onItemSelected,
                        // which copies the position into chooseid.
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
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of the picker, leaves rid and the
        // label as they were. The request code is not checked.
        if(resultCode == RESULT_OK){
            rid=data.getStringExtra("id");
            ed2.setText(data.getStringExtra("name"));
        }
    }
}
