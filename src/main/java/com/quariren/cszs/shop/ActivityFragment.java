/*
 * Shows a shop's promotion screen: a header with logo, background, name and star rating loaded
 * from the server, a ViewPager holding one child page that the shop_button buttons drive, and a
 * title-bar button that opens or closes the shop. The view is inflated once and cached in
 * rootView. The header and share-info requests are sent from onActivityCreated, and the
 * corner-icon request from onCreateView. Server callbacks write back into fields: isbiz decides
 * which title-bar button setRightButton installs, and each open or close request answered with
 * result 0 flips isbiz and rebuilds that button.
 */
package com.quariren.cszs.shop;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quariren.cszs.App;
import com.quariren.cszs.MainTabActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;
import com.zj.foot_city.view.WhiteStarBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * shop_button, shop_top_img, setTopText, initTop, setButtons and the two-argument setRightButton
 * are used here but not declared in this class.
 */
public class ActivityFragment extends ShopButtons implements View.OnClickListener {
    private View rootView;
    List<Fragment> fragmentsList;
    ViewPager mPager;
    WhiteStarBar room_ratingbar;
    private ImageView shop_logo;
    private TextView shop_title;
    private RelativeLayout InnerRelat;
    private int LastScrollY = 0;
    /**
     * Business state as the header response reports it. "0" selects the open-shop button and any
     * other value selects the close-shop button. It stays "0" until the header arrives.
     */
    private String isbiz = "0";
    /**
     * Share description, icon url, title and link are filled by load(). They stay empty strings if
     * the share response cannot be parsed.
     */
    private String text = "";
    private String imageurl = "";
    private String title = "";
    private String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views are looked up only on the first call. Later calls reuse rootView, so initViewPager
        // and its adapter are set up once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.activity, null);
            shop_logo = ((ImageView) rootView.findViewById(R.id.shop_logo));
            shop_title = ((TextView) rootView.findViewById(R.id.shop_title));
            room_ratingbar = ((WhiteStarBar) rootView
                    .findViewById(R.id.room_ratingbar));
            InnerRelat = ((RelativeLayout) rootView
                    .findViewById(R.id.InnerRelat));
            initViewPager();
        }
        // the cached view may still be attached to a previous container
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (p != null) {
            p.removeView(rootView);
        }
        // ICONLIST is a global in Configuration. It is requested only while empty, so each view
        // creation retries until a response has stored at least one entry.
        if (Configuration.ICONLIST.size() == 0) {
            GetCornerImgList();
        }
        return rootView;
    }

    /**
     * Requests the corner-icon list and puts each entry's code with its url into
     * Configuration.ICONLIST. Nothing is stored unless result is 0. A malformed entry ends the
     * loop through an ignored JSONException, and the entries before it stay stored.
     */
    private void GetCornerImgList() {

        new DataUtil().GetCornerImgList(new TaskCallback() {


            @Override
            public void start() {

            }

            @Override
            public void processResp(String arg0) {
                try {
                    JSONObject obj = new JSONObject(arg0);
                    if (obj.getInt("result") == 0) {
                        JSONArray array = obj.getJSONObject("data").getJSONArray("_clst");
                        for (int i = 0; i < array.length(); i++) {
                            Configuration.ICONLIST.put(array.getJSONObject(i).getString("code"), array.getJSONObject(i).getString("url"));
                        }
                    }
                } catch (JSONException e) {
                }
            }

            @Override
            public void fail() {
            }
        }, getActivity());
    }


    /**
     * Fetches the header for the shop in Configuration.SPID and fills logo, background image,
     * name, rating and business state, in that order. A JSONException midway leaves the earlier
     * parts updated. If it comes before isbiz is read, the title-bar button is not rebuilt.
     */
    private void getHead() {
        new DataUtil().GetShopHead(Configuration.SPID, new TaskCallback() {


            @Override
            public void start() {

            }

            @Override
            public void processResp(String arg0) {
                try {
                    // The response can arrive after the fragment has left its activity. Without
                    // this check, getApplication below would be reached through a null activity.
                    if (getActivity() == null) {
                        return;
                    }
                    JSONObject obj = JSonPrase.convert(arg0, getActivity());
                    // A null result from JSonPrase.convert leaves the whole header as it was.
                    if (obj != null) {
                        obj = obj.getJSONObject("data");
                        ((App) getActivity().getApplication()).display(
                                shop_logo, obj.getString("lourl"));
                        ((App) getActivity().getApplication())
                                .display(shop_top_img,
                                        obj.getString("bgurl"));
                        shop_title.setText(obj.getString("spn"));
                        try {
                            // spcre is halved for the star bar, so "9" shows 4.5 stars. A
                            // non-numeric value throws NumberFormatException, which is ignored,
                            // and the previous rating is kept.
                            room_ratingbar.setRating(Float.parseFloat(obj
                                    .getString("spcre")) / 2);
                        } catch (NumberFormatException e) {
                        }

                        isbiz = obj.getString("isbiz");
                        setRightButton();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void fail() {

            }
        }, getActivity());

    }

    /**
     * Installs the title-bar right button that matches isbiz. A tap asks for confirmation through
     * DialogUtil. When the handler receives a non-zero what, it sends UpdateBiz with the opposite
     * state. A response with result 0 stores that state and calls this method again, which
     * replaces the button and its listener.
     */
    private void setRightButton() {
        if (isbiz.equals("0")) {

            this.setRightButton(R.drawable.titlebar10,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtil.showDialogFromConfig(getActivity(), "提醒",
                                    "您确定将店铺进入营业状态？",
                                    "取消", "确定", new Handler() {
                                        @Override
                                        public void handleMessage(Message msg) {
                                            super.handleMessage(msg);
                                            // A message whose what is 0 sends no request and
                                            // leaves the shop state as it is.
                                            if (msg.what != 0) {
                                                new DataUtil().UpdateBiz("1",
                                                        new TaskCallback() {

                                                            @Override
                                                            public void processResp(String arg0) {
                                                                // Only a response whose result is 0 counts as
                                                                // success. The button is then rebuilt so the
                                                                // next tap offers the opposite action. If the
                                                                // request fails, isbiz and the button stay
                                                                // unchanged.
                                                                try {
                                                                    if (new JSONObject(arg0).getInt("result") != 0) {
                                                                        return;
                                                                    }
                                                                } catch (JSONException e) {
                                                                    return;
                                                                }
                                                                isbiz = "1";
                                                                setRightButton();

                                                            }

                                                            @Override
                                                            public void fail() {

                                                            }

                                                            @Override
                                                            public void start() {

                                                            }
                                                        },
                                                        getActivity());
                                            }
                                        };
                                    });

                        }
                    });

        } else {

            // This reaches the same inherited two-argument setter as the this.setRightButton call
            // in the open branch.
            ActivityFragment.super.setRightButton(R.drawable.titlebar9,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtil
                                    .showDialogFromConfig(getActivity(), "提醒",
                                            "您确定将店铺进入打烊状态？营业需要手动开启。",
                                            "取消", "确定", new Handler() {
                                                @Override
                                                public void handleMessage(
                                                        Message msg) {
                                                    super.handleMessage(msg);
                                                    if (msg.what != 0) {
                                                        new DataUtil()
                                                                .UpdateBiz(
                                                                        "0",
                                                                        new TaskCallback() {

                                                                            @Override
                                                                            public void processResp(
                                                                                    String arg0) {
                                                                                try {
                                                                                    // This mirrors the open branch: only result 0
                                                                                    // switches the stored state back to "0".
                                                                                    if (new JSONObject(arg0).getInt("result") != 0) {
                                                                                        return;
                                                                                    }
                                                                                } catch (JSONException e) {
                                                                                    return;
                                                                                }
                                                                                isbiz = "0";
                                                                                setRightButton();

                                                                            }

                                                                            @Override
                                                                            public void fail() {

                                                                            }

                                                                            @Override
                                                                            public void start() {

                                                                            }
                                                                        },
                                                                        getActivity());
                                                    }
                                                };
                                            });

                        }
                    });
        }
    }

    /**
     * Runs each time the fragment's activity is created. The header and share data are therefore
     * requested again even when onCreateView reused the cached rootView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.setTopText("促销");

        initTop();
        setButtons();
        getHead();
        load();
    }

    /**
     * Requests share data with an empty argument and copies desc, icon, title and link into the
     * fields in that order. A missing key stops the copy, and the later fields keep their previous
     * values.
     */
    private void load() {
        new DataUtil().ToShare("", new TaskCallback() {

            @Override
            public void start() {
            }

            @Override
            public void processResp(String arg0) {
                try {
                    JSONObject obj = new JSONObject(arg0).getJSONObject("data");
                    text = obj.getString("desc");
                    imageurl = obj.getString("icon");
                    title = obj.getString("title");
                    url = obj.getString("link");
                } catch (JSONException e) {
                }

            }

            @Override
            public void fail() {
            }
        }, getActivity());
    }

    /**
     * Buttons and pager are kept in step both ways. A button press moves the pager here, and a
     * page change recolours the buttons in the listener set up by initViewPager.
     */
    @Override
    protected void onButtonsCLick(int index) {
        super.onButtonsCLick(index);
        mPager.setCurrentItem(index);
    }

    @Override
    public void onClick(View arg0) {
    }

    /**
     * Builds the page list, which holds a single ShopInfo_item5V2 page. It hands the list to the
     * pager through the child fragment manager, because these pages are nested inside this
     * fragment.
     */
    private void initViewPager() {
        mPager = (ViewPager) rootView.findViewById(R.id.pager);
        fragmentsList = new ArrayList<Fragment>();
        Fragment fragment4 = new ShopInfo_item5V2();

        fragmentsList.add(fragment4);

        mPager.removeAllViews();
        mPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));

        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Colours indices 0 to 3 of shop_button. The selected one gets white text on
                // opaque orange 0xFFFF9501. The rest get dark grey text on the same orange with
                // alpha 0, which is fully transparent. shop_button must hold at least four
                // buttons.
                for (int i = 0; i < 4; i++) {
                    if (i == arg0) {
                        shop_button[i].setTextColor(Color.WHITE);
                        shop_button[i].setBackgroundColor(0xFFFF9501);
                    } else {
                        shop_button[i].setTextColor(0xFF222222);
                        shop_button[i].setBackgroundColor(0x00FF9501);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    /**
     * The adapter is an inner class so it can read fragmentsList directly, and both the page count
     * and the pages come from that list. If the list changes, the adapter has to be told through
     * notifyDataSetChanged.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragmentsList.size();

        }

        @Override
        public Fragment getItem(int i) {
            return fragmentsList.get(i);
        }

    }

    /**
     * The B_PROMP deposit state is requested only when the host MainTabActivity is on tab 1, and
     * the response is discarded. Any other host activity makes the cast throw ClassCastException,
     * and a null activity throws NullPointerException. Both are swallowed like any other
     * exception.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            MainTabActivity parent = ((MainTabActivity) getActivity());
            if (parent.mTabHost.getCurrentTab() == 1) {
                new DataUtil().GetDepositState("B_PROMP", new TaskCallback() {
                    @Override
                    public void processResp(String arg0) {
                    }

                    @Override
                    public void start() {
                    }

                    @Override
                    public void fail() {
                    }
                }, getActivity());
            }
        } catch (Exception e) {
        }
    }

}
