/*
 * Shows a shop's goods as a left category list beside a pull-to-refresh goods list, with top tabs
 * choosing the category set, and lets the user change cart quantities from each row. loadData
 * fetches pages of goods, collects them in goods, and hands the whole array to goodsInfo_V2, which
 * supplies the tab titles, the left categories and the right-hand rows. leftData and listviewData1
 * are refilled in place from it, and their adapters are notified. getCount and editShopcard
 * rebuild the shared countMap and scidMap from cart responses, and the goods adapter reads
 * countMap when it redraws.
 */
package com.quariren.cszs.purchase;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.App;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.control.hidetop.OnScrollListener;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.entity.JsonEntity;
import com.quariren.cszs.goods.GoodsFuns;
import com.quariren.cszs.shop.PopForGoodsList;
import com.quariren.cszs.shopingcard.ShopcardAdapter;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsFootUtil;
import com.quariren.cszs.util.GoodsInfo_V2;
import com.quariren.cszs.util.GoodsInfo_bottom;
import com.quariren.cszs.util.GoodsList;
import com.zj.foot_city.view.PagerSlidingTabStrip_new;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopInfo_item1 extends ShopInfo_item_top {
    private View rootView;
    protected PullToRefreshListView listview;
    protected MyBaseAdapter listviewAdapter1;
    private OnScrollListener ScrollListener = null;
    /**
     * Rows of the right-hand list. The same list object is bound to listviewAdapter1, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<Map<String, Object>> listviewData1 = new ArrayList<Map<String, Object>>();
    /**
     * Banner entries parsed from _adlst. It is null until a response with result "0" arrives, and
     * later failed responses leave the previous entries in place.
     */
    private List<JsonEntity> topImgList;

    GoodsInfo_V2 goodsInfo_V2;
    ListView leftlistview;
    MyBaseAdapter leftAdapter;
    PagerSlidingTabStrip_new tabs;

    String id;
    String type;
    /**
     * Next page to request. It starts at 1, is reset to 1 by pull-down, and is incremented only
     * after a response with result "0".
     */
    int pagindex = 1;
    /** The goods of every page loaded so far. */
    JSONArray goods = new JSONArray();

    /**
     * 新的 tabs 的监听点击事件
     */
    private PagerSlidingTabStrip_new.OnTabClickListener listener = new PagerSlidingTabStrip_new.OnTabClickListener() {
        @Override
        public void click(int index) {
            // Clears both lists and resets the left highlight and rightIndex so the new tab starts
            // at its first category. ShopInfo_item1.this.index is needed because the parameter
            // index shadows the field.
            listviewData1.clear();
            leftData.clear();
            ShopInfo_item1.this.index = 0;
            rightIndex = 0;
            // The tab position picks a title from getTopTitle(), and that title keys both the
            // right rows and the left categories.
            listviewData1.addAll(goodsInfo_V2.getEntityByIdn(goodsInfo_V2.getTopTitle()[index]));
            leftData.addAll(goodsInfo_V2.getLeftTitle(goodsInfo_V2.getTopTitle()[index]));
            leftAdapter.notifyDataSetChanged();
            listviewAdapter1.notifyDataSetChanged();

            // Scrolls both lists back to the top so neither keeps its offset from the previous
            // tab.
            leftlistview.setSelection(0);
            listview.getRefreshableView().setSelection(0);
        }
    };

    /**
     * id and type travel in the arguments Bundle, which onCreateView reads back.
     */
    public static ShopInfo_item1 newInstance(String id, String type) {
        final ShopInfo_item1 fragment = new ShopInfo_item1();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is cached in rootView, so views, adapters and the first load are set
        // up once per fragment instance, not on every onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.franchiseshopinfo_item1,
                    null);
            initListview(rootView);
            setV2View(rootView);

            id = getArguments().getString("id");
            type = getArguments().getString("type");
            loadData();
        }
        // A cached rootView can still be attached to its old container, and Android throws when a
        // view that has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Pull-down restarts from page 1. Pull-up sends the current pagindex, and its goods are
        // added to those already loaded.
        listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagindex = 1;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pagindex already points at the next page because processResp increments it after
                // each success; after page 1 loads it is 2.
                loadData();
            }
        });

        // The parent fragment must be a FranchiseFragment, or the cast throws. Its onScroll
        // receives the drag distances from the touch listener.
        ScrollListener = (FranchiseFragment) getParentFragment();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tags the root view with the shop id read in onCreateView.
        getView().setTag(id);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the bottom cart bar and the row quantities are refreshed
        // whenever the fragment comes back to the foreground.
        GoodsInfo_bottom.set(getActivity(), getView());
        getCount();
    }

    /**
     * 获取 店铺首页详情
     */
    private void loadData() {
        // Sends the shop id, "1" for the first page and "0" otherwise, the page number as text,
        // and an empty string.
        new DataUtil().GetShopHomeV2(id, pagindex == 1 ? "1" : "0", pagindex + "", "", new TaskCallback() {
            @Override
            public void start() {

            }

            @Override
            public void processResp(String resp) {
                // Stops the pull indicator before parsing, so it ends whatever the response holds.
                listview.onRefreshComplete();

                try {
                    JSONObject obj = new JSONObject(resp);
                    if (obj.getString("result").equals("0")) {
                        obj = obj.getJSONObject("data");
                        JSONArray array = obj.getJSONArray("_gdlst");
                        // Page 1 starts a new array and later pages are appended. For example, 20
                        // goods on page 1 and 15 on page 2 give 35 entries, and all 35 are
                        // regrouped below.
                        if (pagindex == 1)
                            goods = new JSONArray();
                        for (int i = 0; i < array.length(); i++)
                            goods.put(array.get(i));

                        leftData.clear();
                        listviewData1.clear();
                        pagindex++;
                        // The whole collected array is regrouped on each page, so tabs and
                        // categories are rebuilt and the view returns to the 全部 tab and its first
                        // category.
                        goodsInfo_V2.initListview7(goods);

                        tabs.setViewPager(goodsInfo_V2.getTopTitle(), listener);

                        index = 0;
                        rightIndex = 0;

                        listviewData1.addAll(goodsInfo_V2.getEntityByIdn("全部"));
                        leftData.addAll(goodsInfo_V2.getLeftTitle("全部"));
                        leftAdapter.notifyDataSetChanged();

                        topImgList = new ArrayList<>();
                        // Banner parsing has its own catch, so a missing or malformed _adlst keeps
                        // the goods already loaded, and entries parsed before the error stay in
                        // topImgList.
                        try {
                            array = obj.getJSONArray("_adlst");

                            for (int i = 0; i < array.length(); i++) {
                                JsonEntity tenty = new JsonEntity();
                                JSONObject tobj = array.getJSONObject(i);
                                tenty.setId(tobj.getString("adid"));
                                tenty.setName(tobj.getString("adn"));
                                tenty.setType(tobj.getString("adtp"));
                                tenty.setUrl(tobj.getString("adp"));
                                topImgList.add(tenty);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (JSONException e) {
                }


                // Banners are rebuilt only when at least one entry exists. After a failed
                // response, the list from the last success is passed again.
                if (topImgList != null && topImgList.size() > 0) {
                    initTopView(rootView, topImgList);
                }

                // An empty list shows the no-data background and hides the divider. Otherwise cart
                // counts are fetched so that the rows show current quantities.
                if (listviewData1.size() == 0) {
                    listview.getRefreshableView().setBackgroundResource(R.drawable.nodate2_);
                    listview.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
                } else {
                    listview.getRefreshableView().setBackgroundColor(Color.WHITE);
                    getCount();
                }
                listviewAdapter1.notifyDataSetChanged();
            }

            @Override
            public void fail() {
                listview.onRefreshComplete();
            }
        }, getActivity());
    }

    /**
     * 右侧的 listview
     */
    protected void initListview(View view) {
        // Guarded by listview == null, so the adapter and listeners are created only once.
        if (listview == null) {
            listview = (PullToRefreshListView) view.findViewById(R.id.listview);
            // The key array and the view id array pair up by position: gpurl fills icon, gdn fills
            // name, and so on until sovl fills sovl.
            listviewAdapter1 = new MyBaseAdapter(
                    getActivity(),
                    listviewData1,
                    R.layout.shopinfo_item1_item_row,
                    new String[]{"gpurl", "gdn", "spec", "cp", "pp", "sovl"},
                    new int[]{R.id.icon, R.id.name, R.id.type, R.id.cp,
                            R.id.pp, R.id.sovl}) {

                @Override
                public void iniview(View view, final int position, final List<? extends Map<String, ?>> data) {
                    try {
                        // Errors from the ats footer setup are caught and printed, so a bad row
                        // still gets its buttons and cart quantity bound.
                        GoodsFootUtil.set(view, data.get(position).get("ats"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    setCountButtons(view, position, listviewData1, getActivity());
                    GoodsList.initView(view, (Map<String, Object>) data.get(position), countMap);

                    TextView add_card = (TextView) view.findViewById(R.id.add_card);
                    add_card.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the add-to-cart pop-up with this row's ccp, sku list, name,
                            // image URL, tcp and goods id, anchored to this fragment's view.
                            new PopForGoodsList().showPop((String) data.get(position).get("ccp"), (List<ShopcardAdapter.typeEntity>) data.get(position).get("typeEntitys"),
                                    (String) data.get(position).get("gdn"), (String) data.get(position).get("gpurl"), (String) data.get(position).get("tcp"),
                                    (String) data.get(position).get("id"), getActivity(), ShopInfo_item1.this.getView());
                        }
                    });

                    ImageView ivCorner = (ImageView) view.findViewById(R.id.icon_jb);
                    ivCorner.setVisibility(View.VISIBLE);
                    ((App) getActivity().getApplication()).display(ivCorner, (String) data.get(position).get("curl"));
                }
            };
            listviewAdapter1.setViewBinder();
            listview.setAdapter(listviewAdapter1);
            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // position also counts header views. Subtracting 1 makes position 1 the first
                    // goods row.
                    String goodsId = (String) listviewData1
                            .get(position - 1).get("id");
                    GoodsFuns.ShowGoodsPopDetail(goodsId, getActivity(),
                            rootView, listviewAdapter1);

                }
            });

            listview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Distance is measured from the ACTION_DOWN point. Pressing at y=500 and
                    // moving to y=420 reports 80 to the parent, so upward drags are positive.
                    float y = event.getY();
                    float mDeltaY;
                    switch (event.getAction()) {
                        case (MotionEvent.ACTION_DOWN):
                            mStartY = y;
                            break;
                        case (MotionEvent.ACTION_MOVE):
                            mDeltaY = mStartY - y;
                            if (ScrollListener != null) {
                                ScrollListener.onScroll((int) mDeltaY);
                            }
                            break;
                    }
                    // Returns false so the list still receives the event and scrolls normally.
                    return false;
                }
            });

        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 左侧的所需的 idn
     */

    private List<Map<String, String>> leftData = new ArrayList<>();
    /**
     * Row of leftData that is highlighted. It is reset to 0 whenever the categories are rebuilt.
     */
    int index = 0;

    /**
     * Creates goodsInfo_V2 and the left adapter over leftData. It must run before loadData, whose
     * callback uses both.
     */
    private void setV2View(View view) {
        goodsInfo_V2 = new GoodsInfo_V2();
        leftlistview = (ListView) view.findViewById(R.id.leftlistview);
        tabs = (PagerSlidingTabStrip_new) view.findViewById(R.id.tabs);

        leftAdapter = new MyBaseAdapter(getActivity(), leftData, R.layout.classify_left_item, new String[]{"name"},
                new int[]{R.id.name}) {
            @Override
            public void iniview(View view, int position, List<? extends Map<String, ?>> data) {
                // Only the row at index gets the highlight background and padding. The padding is
                // given in dp scaled by Configuration.DENSITY, so at density 2 it is 20 px at the
                // sides and 30 px above and below.
                if (position == index) {
                    view.setBackgroundResource(R.drawable.classify_bg);
                    view.setPadding((int) (10 * Configuration.DENSITY), (int) (15 * Configuration.DENSITY), (int) (10 * Configuration.DENSITY), (int) (15 * Configuration.DENSITY));
                } else {
                    view.setBackgroundColor(0xffffff);
                }
            }
        };

        leftlistview.setAdapter(leftAdapter);

        leftlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each left entry stores in "index" the right-list row where its category starts.
                // Header views are added because setSelection counts them, so "12" with one header
                // selects position 13.
                int countIndex = Integer.parseInt(leftData.get(position).get("index"));
                listview.getRefreshableView().setSelection(countIndex + listview.getRefreshableView().getHeaderViewsCount());
                index = position;
                // Redrawing moves the highlight to the clicked entry.
                leftAdapter.notifyDataSetChanged();
            }
        });

    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    int rightIndex = 0;
    float mStartY = 0;
    float mLastY = 0;

    /// 购物车中各 sku 的数量及各商品的 scid
    Map<String, String> countMap = GoodsFuns.countMap;
    /**
     * countMap maps skuid to the cart quantity, and scidMap maps gdid to scid. Both are rebuilt
     * from every cart response. They are GoodsFuns' maps, which its goods pop-up refreshes too.
     */
    Map<String, String> scidMap = GoodsFuns.scidMap;

    /**
     * 获取购物车里的商品信息
     */
    private void getCount() {
        // On result 0 both maps are cleared and refilled from _gdlst, then the goods list redraws
        // with the new quantities.
        new DataUtil().GetShoppingCartInfo4Simple(new TaskCallback() {
            @Override
            public void start() {

            }

            @Override
            public void processResp(String resp) {
                try {
                    JSONObject obj = new JSONObject(resp);
                    if (obj.getInt("result") == 0) {
                        JSONArray array = obj.getJSONObject("data").getJSONArray("_gdlst");
                        // Clearing first means a sku no longer in the cart loses its old count. A
                        // JSON error midway leaves the maps only partly filled.
                        countMap.clear();
                        scidMap.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj1 = array.getJSONObject(i);
                            countMap.put(obj1.getString("skuid"), obj1.getString("qut"));
                            scidMap.put(obj1.getString("gdid"), obj1.getString("scid"));
                        }
                        listviewAdapter1.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void fail() {
                System.out.println();
            }
        }, getActivity());
    }


    /**
     * 改变购物车 的数量
     */
    private void editShopcard(String seck_skuid, String spid, String pdid, String skuid, String qua) {
        // qua is the new absolute quantity, not a change, and the sixth argument is always "1".
        new DataUtil().EditShoppingCartV2(seck_skuid, spid, pdid, skuid, qua, "1", new TaskCallback() {
            Dialog dialog;

            @Override
            public void start() {
                // The dialog is held in the callback and dismissed in both processResp and fail.
                dialog = DialogUtil.showProgressDialog(getActivity(), "", "");
            }

            @Override
            public void processResp(String resp) {
                dialog.dismiss();
                JSONObject obj;
                try {
                    obj = new JSONObject(resp);
                    if (obj.getInt("result") == 0) {
                        obj = obj.getJSONObject("data");
                        // The response carries the totals for the bottom bar, so the bar is
                        // updated without another request.
                        GoodsInfo_bottom.set(obj.getString("tolmny"), obj.getString("tolqut"), obj.getString("devmny"), getActivity(), getView(), true);

                        // The cart list comes back in the same response, so the maps are rebuilt
                        // here just as in getCount.
                        JSONArray array = obj.getJSONArray("_gdlst");
                        countMap.clear();
                        scidMap.clear();
                        for (int i = 0; i < array.length(); i++) {
                            obj = array.getJSONObject(i);
                            countMap.put(obj.getString("skuid"), obj.getString("qut"));
                            scidMap.put(obj.getString("gdid"), obj.getString("scid"));
                        }
                        listviewAdapter1.notifyDataSetChanged();

                    } else {
                        // On a non-zero result, the data field is shown as the message.
                        Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {

                }

            }

            @Override
            public void fail() {
                dialog.dismiss();
            }
        }, getActivity());
    }

    // 统一设置 加减
    private void setCountButtons(View view, final int position, final List<Map<String, Object>> data, final Context context) {
        ImageButton pop_minus = (ImageButton) view.findViewById(R.id.pop_minus);
        ImageButton pop_add = (ImageButton) view.findViewById(R.id.pop_add);
        // typeEntitys must hold at least one entry. The first entry supplies the skuid that both
        // buttons send.
        final List<ShopcardAdapter.typeEntity> typeEntitys = (List<ShopcardAdapter.typeEntity>) data.get(position).get("typeEntitys");
        final String skuid = typeEntitys.get(0).id;
        final EditText text_count = (EditText) view.findViewById(R.id.text_count1);
        String s = (String) data.get(position).get("ccp");
        final String name = typeEntitys.get(0).name;


        // Rows with ats "1" get buttons that only show a toast saying flash-sale quantities cannot
        // be changed, so no cart request is made for them.
        if (!data.get(position).get("ats").equals("1")) {
            pop_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new quantity is read from the row's count field, which must hold an
                    // integer: "3" sends 4. id is this fragment's shop id, passed as spid.
                    int tc = Integer.parseInt(text_count.getText().toString());
                    tc++;
                    editShopcard("", id, (String) data.get(position).get("id"), skuid, tc + "");
                }
            });
        } else {
            pop_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "一元秒杀商品数量不能修改", Toast.LENGTH_SHORT).show();
                }
            });
        }

        if (!data.get(position).get("ats").equals("1")) {
            pop_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int tc = Integer.parseInt(text_count.getText().toString());
                    tc--;
                    // Quantities below zero are not sent: "1" sends 0, while "0" does nothing.
                    if (tc >= 0) {
                        editShopcard("", id, (String) data.get(position).get("id"), skuid, tc + "");
                    }
                }
            });
        } else {
            pop_minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "一元秒杀商品数量不能修改", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


}
