/*
 * Lets the user add a factory coupon or edit an existing one. Launched with a "coupon" map extra,
 * it fills the form from that map and offers deletion; without one it starts blank. Brand and
 * goods come from two picker screens started for results 1000 and 2000, and the ids they return
 * are kept in mBrandId and mBrandGoodsId. The goods picker is given the current brand id. Dates
 * come from a slide picker whose listener writes a start-of-day or end-of-day time. submit checks
 * the fields and sends everything through DataUtil.EditBrandCoupons, then finishes once the reply
 * has result 0.
 */
package com.quariren.cszs.v2;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker1;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandCouponsEditActivity extends BaseActivity {
    TextView time1, time2, xzpp, xzsp, kyje;
    EditText yhje, qyje, yxts, kcl;
    CheckBox xyh;
    RadioGroup radio;
    Button submit;
    ImageView kyje_desc;
    /**
     * Null means a new coupon. Otherwise it is a row map from BrandCouponsManagerActivity, whose
     * keys load, submit and delete read through toString(). Whether it is null decides the title,
     * the delete button and the success message.
     */
    Map<String, Object> coupon;//编辑优惠券传递过来的值

    /**
     * Set by load or by the brand picker result. If it is null or empty, submit stops with a
     * prompt.
     */
    String mBrandId;
    String mBrandGoodsId;
    String mBrandGoodsMoney;

    /**
     * Formats only the date part. MySlideDateTimeListener appends the time of day, giving text
     * shaped like "yyyy-MM-dd 00:00:00".
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_add_brand_coupons);
        // BrandCouponsManagerActivity's "新增" button starts this screen with no extra, so coupon is
        // null there. A tapped list row passes its map.
        coupon=(Map<String, Object>) getIntent().getSerializableExtra("coupon");
        setLeftButton(R.drawable.tit_back,new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        if(coupon!=null){
            setTopText("工厂抵用券编辑");
            setRightText("删除", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // delete runs only when the dialog reports msg.what == 1 to this handler. Any
                    // other message leaves the coupon alone.
                    DialogUtil.showDialogFromConfig(BrandCouponsEditActivity.this, "提醒", "是否删除?", "取消", "确定",
                            new Handler() {
                                @Override
                                public void handleMessage(Message msg) {
                                    super.handleMessage(msg);
                                    if (msg.what == 1) {
                                        delete();
                                    }
                                }
                            });
                }
            });
        }else {
            setTopText("工厂抵用券新增");
        }
        // init must run before load, because load writes into the views that init looks up.
        init();
        if(coupon!=null){
            load();
        }
    }
    private void init(){
        time1 = (TextView) findViewById(R.id.time1);
        time2 = (TextView) findViewById(R.id.time2);

        xzpp = (TextView) findViewById(R.id.xzpp);
        xzsp = (TextView) findViewById(R.id.xzsp);
        kyje = (TextView) findViewById(R.id.kyje);
        kyje_desc = (ImageView) findViewById(R.id.kyje_desc);

        yhje = (EditText) findViewById(R.id.yhje);
        qyje = (EditText) findViewById(R.id.qyje);
        yxts = (EditText) findViewById(R.id.yxts);
        kcl = (EditText) findViewById(R.id.kcl);

        xyh = (CheckBox) findViewById(R.id.xyh);
        radio = (RadioGroup) findViewById(R.id.radio);
        submit = (Button) findViewById(R.id.submit);

        // Sets the default status. submit maps radiobutton1 to st "1", and load may later select
        // the other button.
        radio.check(R.id.radiobutton1);
        //绑定事件
        time1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The minimum date is today, so past days cannot be picked. Index 1 makes the
                // shared listener class write to time1.
                new SlideDateTimePicker1.Builder(getSupportFragmentManager())
                        .setListener(new MySlideDateTimeListener(1))
                        .setInitialDate(new Date())
                        .setMinDate(new Date()).build()
                        .show();
            }
        });
        //绑定事件
        time2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SlideDateTimePicker1.Builder(getSupportFragmentManager())
                        .setListener(new MySlideDateTimeListener(2))
                        .setInitialDate(new Date())
                        .setMinDate(new Date()).build()
                        .show();
            }
        });
        //选择品牌
        xzpp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BrandCouponsEditActivity.this, ChooseBrandAcitivity.class);
                // Request code 1000 is matched in onActivityResult to read the brand id and name.
                startActivityForResult(intent, 1000);
            }
        });
        //选择商品
        xzsp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(BrandCouponsEditActivity.this,ChooseBrandGoodsActivity.class);
                // Sends the current brand id so the goods list can be for that brand. The id is
                // null if no brand has been chosen yet.
                intent.putExtra("bid",mBrandId);
                startActivityForResult(intent, 2000);
            }
        });
        kyje_desc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a new coupon has no description to show
                if(coupon!=null)
                    Toast.makeText(BrandCouponsEditActivity.this,coupon.get("bmsg").toString(),Toast.LENGTH_SHORT).show();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               submit();
            }
        });
    }

    /**
     * Copies the coupon map into the form and the id fields. Every key read here must be present,
     * because each value is dereferenced with toString().
     */
    private void load(){
        mBrandId=coupon.get("bid").toString();
        mBrandGoodsId=coupon.get("gid").toString();
        xzpp.setText(coupon.get("bn").toString());
        xzsp.setText(coupon.get("gn").toString());
        kyje.setText(coupon.get("bmny").toString());

        yhje.setText(coupon.get("mny").toString());
        qyje.setText(coupon.get("cl").toString());
        yxts.setText(coupon.get("day").toString());
        kcl.setText(coupon.get("stock").toString());

        time1.setText(coupon.get("btm").toString());
        time2.setText(coupon.get("etm").toString());
        // The box is checked only when isnew is exactly "1"; any other value leaves it unchecked.
        xyh.setChecked("1".equals(coupon.get("isnew").toString()));
        // Mirrors submit: "1" selects radiobutton1 and any other value selects radiobutton2, which
        // is sent back as "0".
        if(coupon.get("st").toString().equals("1"))
            radio.check(R.id.radiobutton1);
        else
            radio.check(R.id.radiobutton2);


    }
    /**
     * Asks DataUtil to delete by the coupon's cid. A reply with result 0 shows a toast and closes
     * the screen. Any other result shows the reply's "data" text as the message. A reply that is
     * not valid JSON leaves the screen as it is.
     */
    private void delete(){
        if(coupon!=null) {
            String couponId=coupon.get("cid").toString();
            DataUtil d = new DataUtil();
            d.DeleteBrandCoupons(couponId, new TaskCallback() {
                @Override
                public void start() {

                }

                @Override
                public void processResp(String paramString) {
                    try {
                        // This reply is parsed directly with JSONObject, while submit passes its
                        // reply through JSonPrase.convert.
                        JSONObject obj=new JSONObject(paramString);
                        if(obj.getInt("result")==0){
                            Toast.makeText(BrandCouponsEditActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                            finish();
                        }else {
                            Toast.makeText(BrandCouponsEditActivity.this,obj.getString("data"),Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }
                }

                @Override
                public void fail() {

                }
            },this);
        }
    }
    /**
     * The checks run in order: brand, goods, then the four text fields. The first one that fails
     * shows its toast and returns, so only one message appears per tap. The text fields are
     * checked only for being empty.
     */
    private void submit(){
        if(mBrandId==null||"".equals(mBrandId)){
            Toast.makeText(this,"请选择工厂",Toast.LENGTH_SHORT).show();
            return;
        }
        if(mBrandGoodsId==null||"".equals(mBrandGoodsId)){
            Toast.makeText(this,"请选择商品",Toast.LENGTH_SHORT).show();
            return;
        }
        if(yhje.getText().toString().equals("")){
            Toast.makeText(this,"优惠金额不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        if(qyje.getText().toString().equals("")){
            Toast.makeText(this,"起用金额不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        if(yxts.getText().toString().equals("")){
            Toast.makeText(this,"有效天数不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        if(kcl.getText().toString().equals("")){
            Toast.makeText(this,"库存量不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        String st;
        // For example, with radiobutton2 checked, st becomes "0".
        if(radio.getCheckedRadioButtonId()==R.id.radiobutton1){
            st="1";
        }
        else
            st="0";
        String isNew=xyh.isChecked()?"1":"0";

        // An empty id stands for a new coupon. The same EditBrandCoupons call handles both adding
        // and editing.
        String couponId="";
        if(coupon!=null)
            couponId=coupon.get("cid").toString();

        DataUtil d=new DataUtil();
        d.EditBrandCoupons(couponId,mBrandId,mBrandGoodsId,yhje.getText().toString()
                ,qyje.getText().toString(),yxts.getText().toString(),kcl.getText().toString()
                ,time1.getText().toString(),time2.getText().toString()
                ,st,isNew,new TaskCallback(){
                    @Override
                    public void start() {

                    }

                    @Override
                    public void processResp(
                            String paramString) {
                        try {
                            // JSonPrase.convert receives this activity as well as the raw reply
                            // before result is read.
                            JSONObject obj=JSonPrase.convert(paramString,BrandCouponsEditActivity.this);
                            if(obj.getInt("result")==0){
                                // Whether coupon is null chooses the message: add success or edit
                                // success.
                                if(coupon==null)
                                    Toast.makeText(BrandCouponsEditActivity.this,"新增成功",Toast.LENGTH_SHORT).show();
                                else
                                    Toast.makeText(BrandCouponsEditActivity.this,"修改成功",Toast.LENGTH_SHORT).show();
                                finish();
                            }else {
                                Toast.makeText(BrandCouponsEditActivity.this,obj.getString("data"),Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                    }
                    @Override
                    public void fail() {

                    }
                },this);

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is RESULT_OK. A picker closed without a choice returns another code, and the form is
        // left unchanged.
        if (-1 == resultCode) {
            if (requestCode == 1000) {
                // Picking a different brand clears the goods choice and its amount label.
                String newBrandId = intent.getStringExtra("id");
                if (this.mBrandId != null && !this.mBrandId.equals(newBrandId)) {
                    this.mBrandGoodsId = null;
                    this.xzsp.setText("");
                    this.kyje.setText("");
                }
                this.mBrandId = newBrandId;
                this.xzpp.setText(intent.getStringExtra("name"));
            } else if (requestCode == 2000) {
                // The goods picker returns id, name and money. The money fills the kyje label.
                this.mBrandGoodsId = intent.getStringExtra("id");
                this.xzsp.setText(intent.getStringExtra("name"));
                this.kyje.setText(intent.getStringExtra("money"));
            }
        }
    }
    /**
     * One listener class serves both date fields. Index 1 writes time1, and any other index writes
     * time2.
     */
    class MySlideDateTimeListener extends SlideDateTimeListener{
        int index;
        public MySlideDateTimeListener(int i){
            index=i;
        }
        @Override
        public void onDateTimeSet(Date date) {
            if(index==1){
                // The start time is set to midnight, so the range begins at the start of the
                // chosen day.
                time1.setText(mFormatter.format(date)+" 00:00:00");
            }
            else{
                // The end time is set to the last second of the day, so the chosen end day is
                // fully included.
                time2.setText(mFormatter.format(date)+" 23:59:59");
            }
        }

        @Override
        public void onDateTimeCancel() {

        }
    }
}
