/*
 * Shows the factory coupons returned by DataUtil.GetBrandCouponsList in a pull-to-refresh list,
 * and opens BrandCouponsEditActivity to add or change one. load runs on every onResume and on each
 * pull-down, so the list reloads after the edit screen closes. Each reply refills dataList. Its
 * maps are drawn by the adapter, and a tapped row's map is passed whole as the "coupon" extra. An
 * empty list shows a no-data background.
 */
package com.quariren.cszs.v2;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.JSonPrase;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrandCouponsManagerActivity  extends BaseActivity {
    private PullToRefreshListView listview;
    MyBaseAdapter adapter;
    /**
     * load clears and refills this list in place and then notifies the adapter. Each entry is a
     * HashMap of strings, which lets it travel as a Serializable extra.
     */
    List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_coupon_manager);
        setTopText("工厂抵用券管理");
        setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        setRightText("新增", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BrandCouponsManagerActivity.this,BrandCouponsEditActivity.class));
            }
        });
        init();
    }

    /**
     * Reloading here covers the first display too, because onCreate has already built the adapter
     * in init. It also picks up any add, edit or delete made on the edit screen.
     */
    @Override
    public void onResume(){
        super.onResume();
        load();
    }
    private void init(){
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        // Maps four keys to their views. iniview then sets those same four views to text with
        // labels added around the values.
        adapter = new MyBaseAdapter(this,dataList,R.layout.layout_coupon_manager_item, new String[]{ "mny", "cl","day", "et" },
                new int[]{ R.id.VoucherDenoMoney, R.id.VoucherConsumeMoney, R.id.ValidDay, R.id.ValidEndTime }
        ) {
            @Override
            public void iniview(View v, int position,
                                List<? extends Map<String, ?>> data) {
                Map<String, Object> voucherMap= (Map<String, Object>)dataList.get(position);
                //绑定部分自定义数据
                TextView VoucherType=(TextView)v.findViewById(R.id.VoucherType);
                LinearLayout VoucherBG=(LinearLayout)v.findViewById(R.id.VoucherBG);
                String typeText="";
                // ctp "1" or "4" means factory, "2" means merchant and "3" means platform. Any
                // other value leaves the type text empty and the background unchanged.
                if("1".equals(voucherMap.get("ctp"))||"4".equals(voucherMap.get("ctp"))) {
                    typeText="工厂抵用券";
                    VoucherBG.setBackgroundResource(R.drawable.but_money3);
                }
                else if("2".equals(voucherMap.get("ctp"))) {
                    typeText="商家抵用券";
                    VoucherBG.setBackgroundResource(R.drawable.but_money2);
                }
                else if("3".equals(voucherMap.get("ctp"))) {
                    typeText="平台抵用券";
                    VoucherBG.setBackgroundResource(R.drawable.but_money1);
                }
                // An isnew of exactly "1" adds the new-user-only suffix to the type text.
                if("1".equals(voucherMap.get("isnew")))
                    typeText+="(新用户专享)";
                VoucherType.setText(typeText);

                String cln = voucherMap.get("cln").toString();
                TextView VoucherLimitName = (TextView) v.findViewById(R.id.VoucherLimitName);
                // Html.fromHtml renders the use-scope name (cln) inside a big tag, so it stands
                // out within the sentence.
                VoucherLimitName.setText(Html.fromHtml("仅限在<big>"+cln+"</big>使用"));

                TextView VoucherDenoMoney = (TextView) v.findViewById(R.id.VoucherDenoMoney);
                VoucherDenoMoney.setText("￥"+voucherMap.get("mny"));

                TextView VoucherConsumeMoney = (TextView) v.findViewById(R.id.VoucherConsumeMoney);
                VoucherConsumeMoney.setText("满"+voucherMap.get("cl")+"元使用");

                TextView ValidDay = (TextView) v.findViewById(R.id.ValidDay);
                ValidDay.setText("有效天数："+voucherMap.get("day")+"天");

                TextView ValidEndTime = (TextView) v.findViewById(R.id.ValidEndTime);
                ValidEndTime.setText("领取截止："+voucherMap.get("et"));
            }
        };
        // A pull-down refresh re-requests the whole list through load.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
            @Override
            public void onRefresh(
                    PullToRefreshBase<ListView> paramPullToRefreshBase) {
                // Do work to refresh the list here.
                load();
            }

        });
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(BrandCouponsManagerActivity.this, BrandCouponsEditActivity.class);
                // Rows are offset by one in this pull-to-refresh list, so position - 1 is the
                // index into dataList. The map is a HashMap, which is why it can be passed as
                // Serializable.
                intent.putExtra("coupon",(Serializable) dataList.get(position-1));
                startActivity(intent);
            }
        });
    }
    private void load(){
        DataUtil d=new DataUtil();
        d.GetBrandCouponsList(new TaskCallback(){
            @Override
            public void start() {

            }

            @Override
            public void processResp(String paramString) {
                // The refresh indicator stops before parsing, so it ends even when the reply
                // cannot be read.
                listview.onRefreshComplete();

                // The list is cleared before parsing. A non-zero result or an unreadable reply
                // therefore leaves it empty and shows the no-data background.
                dataList.clear();
                try {
                    JSONObject obj=JSonPrase.convert(paramString,BrandCouponsManagerActivity.this);
                    JSONArray array;
                    if(obj.getInt("result")==0){
                        // Coupons arrive under data._cplst. Every field is copied as a string,
                        // which is why the edit screen can read each one with toString().
                        array=obj.getJSONObject("data").getJSONArray("_cplst");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject counp=array.getJSONObject(i);
                            HashMap<String, Object> tm=new HashMap<String, Object>();
                            tm.put("cid", counp.getString("cid"));//抵用券编号
                            tm.put("bid", counp.getString("bid"));//品牌系统编号
                            tm.put("bn", counp.getString("bn"));//品牌名称
                            tm.put("gid", counp.getString("gid"));//商品系统编号
                            tm.put("gn", counp.getString("gn"));//商品名称
                            tm.put("bmny", counp.getString("bmny"));//商品面值
                            tm.put("bmsg", counp.getString("bmsg"));//金额计算功能
                            tm.put("mny", counp.getString("mny"));//抵用券金额
                            tm.put("cl", counp.getString("cl"));//抵用券起用金额
                            tm.put("ctp", counp.getString("ctp"));//抵用券类型
                            tm.put("cln", counp.getString("cln"));//抵用券使用范围
                            tm.put("day", counp.getString("day"));//有效天数
                            tm.put("et", counp.getString("et"));//领取截止
                            tm.put("isnew", counp.getString("isnew"));//是否为新用户专享
                            tm.put("stock", counp.getString("stock"));//剩余库存
                            tm.put("btm", counp.getString("btm"));
                            tm.put("etm", counp.getString("etm"));
                            tm.put("st", counp.getString("st"));
                            dataList.add(tm);
                        }

                    }
                } catch (JSONException e) {
                }
                // An empty list gets the no-data image and a small padding; otherwise the
                // background is reset to white.
                if(dataList.size()==0){
                    ((ListView) listview.getRefreshableView()).setBackgroundResource(R.drawable.nodata_);
                    ((ListView) listview.getRefreshableView()).setPadding(1, 1, 1, 1);
                }else{
                    ((ListView) listview.getRefreshableView()).setBackgroundColor(Color.WHITE);
                }
                adapter.notifyDataSetChanged();

            }

            @Override
            public void fail() {
                // A failed request only stops the refresh indicator. The previous rows stay on
                // screen.
                listview.onRefreshComplete();
            }

        }, this);
    }

}
