/*
 * Shows one product's detail screen. load() fetches the product named by the "id" extra and fills
 * the header views, the list of purchasable variants in typeEntitys and the description web page,
 * while loadList() pages reviews into listviewData for the list view beneath it. The index current
 * is shared by the page's variant chips and the purchase popup, so a pick in either place sets the
 * price shown and the variant the cart or direct-buy request sends. The two bottom buttons open
 * the same popup and set buy_type, which its submit button reads to choose between the cart and a
 * direct order.
 */
package com.quariren.cszs.goods;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.quariren.cszs.App;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.entity.JsonEntity;
import com.quariren.cszs.purchase.FlagshipActivity;
import com.quariren.cszs.purchase.PurchaseActivity;
import com.quariren.cszs.shopingcard.OrderForSubmit;
import com.quariren.cszs.shopingcard.ShopCardActivity;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;
import com.quariren.cszs.control.ListViewFuns;
import com.zj.foot_city.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Title bar and image header come from the inherited setTopText, setLeftButton, setRightButton and
 * initTopView; the activity is its own click listener only for the follow icon.
 */
public class GoodsInfoforPurchaseActivity extends TopView implements OnClickListener{

	Button add_shopcard;
	Button onekey_buy;
	/**
	 * Read from the intent; when true the direct-buy button is greyed and ignores clicks, and the
	 * popup's cart path calls AddShoppingCart4SecKill instead of addShopcard.
	 */
	private boolean isSeckill = false;
	String seck_skuid;
	TextView name,des,cp,pp,count,active_tv;
	PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * id is the product id from the intent, sent with the detail, review, cart and follow
	 * requests; spid is the shop id that load() stores and that the shop shortcut and courier
	 * notice use.
	 */
	String id,spid;
    ImageView pop_bg,mark_img;
    WebView webview;
    /**
     * gpurl is the image shown in the purchase popup and sptel the number the call shortcut dials;
     * load() fills both.
     */
    String gpurl,sptel;
    LinearLayout type_lay,layout_bottom,kd_info,shop_lay,kefu_lay;
    List<JsonEntity> topImgList;
    
    TextView choose_detail,choose_apprise;
    ListView listview;
    MyBaseAdapter adapter;
    /**
     * Next review page to request; pull-down resets it to 1 and each successful loadList response
     * advances it by one.
     */
    int pagindex = 1;
    
    /**
     * One purchasable variant from the "_skulst" array; cp and mp are shown as prices per unit,
     * and stock is shown only in the popup.
     */
    private class typeEntity{
    	public String id;
    	public String name;
    	public String cp;
    	public String mp;
    	public int stock;
    	public String unit;
    }
    int choose_type=0;
    /**
     * "1" selects the lit_icon30 follow icon and any other value lit_icon29; mark() flips it
     * between "1" and "0".
     */
    private String hasmk="1";
    /**
     * Latest popup shown, kept so onekeyBuy can close it once the order request succeeds.
     */
    private PopupWindow buyWindow;
    private List<typeEntity> typeEntitys= new ArrayList<GoodsInfoforPurchaseActivity.typeEntity>();
    /**
     * types holds the page's chips and typespop the open popup's chips; position j in either list
     * is the variant at position j of typeEntitys.
     */
    private List<TextView> types= new ArrayList<TextView>(),typespop=new ArrayList<TextView>();
    /**
     * Intent extra; "1" makes the shop shortcut open PurchaseActivity, any other value opens
     * FlagshipActivity.
     */
    String type;
    /**
     * Index into typeEntitys of the selected variant; choseType, choseTypepop, addShopcard and
     * onekeyBuy all read it.
     */
    private int current=0;
    /**
     * One map per review, keyed by the response field names plus "imgs" for the picture URLs,
     * always followed by one empty map after a successful page.
     */
    private List<Map<String, Object>> listviewData = new ArrayList<Map<String,Object>>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_info);
        pull_refresh_scrollview = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        layout_bottom = (LinearLayout) findViewById(R.id.layout_bottom);
        layout_bottom.setVisibility(View.VISIBLE);

		setTopText("商品详情");

		// BOTH allows pull-down and pull-up; loadList narrows this to pull-down once a short page
		// arrives, and the pull-down handler restores it.
		pull_refresh_scrollview.setMode(Mode.BOTH);
		pull_refresh_scrollview
				.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Restarting at page 1 makes loadList clear the old rows before adding the
						// new ones.
						pagindex = 1;
						pull_refresh_scrollview.setMode(Mode.BOTH);
						loadList();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// pagindex already points past the last page received, so pull-up asks for
						// the next one.
						loadList();
					}
				});

		setLeftButton(R.drawable.tit_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightButton(R.drawable.titlebar7, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GoodsInfoforPurchaseActivity.this, ShopCardActivity.class));
			}
		});
		isSeckill = getIntent().getBooleanExtra("isSeckill", false);
		seck_skuid = getIntent().getStringExtra("seck_skuid");

		onekey_buy = (Button) findViewById(R.id.onekey_buy);
		mark_img = (ImageView) findViewById(R.id.mark_img);
		shop_lay = (LinearLayout) findViewById(R.id.shop_lay);
		kefu_lay = (LinearLayout) findViewById(R.id.kefu_lay);
		// Only the colour changes here; the click listener below is what makes the button do
		// nothing.
		if(isSeckill){
			onekey_buy.setBackgroundColor(0xff999999);
		}
		pop_bg=(ImageView)findViewById(R.id.pop_bg);
		add_shopcard = (Button) findViewById(R.id.add_shopcard);
		name=(TextView)findViewById(R.id.name);
		des=(TextView)findViewById(R.id.des);
		cp=(TextView)findViewById(R.id.cp);
		pp=(TextView)findViewById(R.id.pp);
		count=(TextView)findViewById(R.id.count);
		active_tv=(TextView)findViewById(R.id.active_tv);
		webview=(WebView)findViewById(R.id.webview);
		type_lay=(LinearLayout)findViewById(R.id.type_lay);
		choose_detail=(TextView)findViewById(R.id.choose_detail);
		choose_apprise=(TextView)findViewById(R.id.choose_apprise);
		listview=(ListView)findViewById(R.id.listview);
		kefu_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in, without placing the
				// call; sptel is set only when load() succeeds.
				Intent intent = new Intent(Intent.ACTION_DIAL);
				Uri data = Uri.parse("tel:" + sptel);
				intent.setData(data);
				startActivity(intent);
			}
		});
		shop_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type.equals("1")){
					Intent intent = new Intent(GoodsInfoforPurchaseActivity.this, PurchaseActivity.class);
					intent.putExtra("id", spid);
					startActivity(intent);
				}else{
					Intent intent = new Intent(GoodsInfoforPurchaseActivity.this, FlagshipActivity.class);
					intent.putExtra("id", spid);
					startActivity(intent);
				}
			}
		});
		// These must be read before load(), which sends id with the detail request.
		id=getIntent().getStringExtra("id");
		type=getIntent().getStringExtra("type");
		
		load();
		kd_info=(LinearLayout)findViewById(R.id.kd_info);
		kd_info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The notice text is fetched once per screen by spid and then cached in kd_text,
				// so later taps show the dialog straight away.
				if(kd_text!=null && !kd_text.equals("")){
					DialogUtil.showDialogFromConfig(GoodsInfoforPurchaseActivity.this, "快递详情", kd_text, "确定", null);
				}else{
					new DataUtil().GetShopNotice(spid, new TaskCallback() {
						
						@Override
						public void start() {
							
						}
						
						@Override
						public void processResp(String response) {
							try {
								JSONObject obj= new JSONObject(response);
								if(obj.getString("result").equals("0")){
									JSONArray array = obj.getJSONObject("data").getJSONArray("_eplst");
									// Reset before appending so each "eps" entry ends up on its
									// own line, e.g. two entries "A" and "B" give "A\r\nB\r\n"; an
									// entry without "eps" is skipped by the inner catch.
									kd_text="";
									for (int i = 0; i < array.length(); i++) {
										try {
											kd_text+=array.getJSONObject(i).getString("eps")+"\r\n";
										} catch (Exception e) {
										}
									}
								}
							} catch (JSONException e) {
							}
							// Shown after the parse whether or not it succeeded, with whatever
							// kd_text then holds.
							DialogUtil.showDialogFromConfig(GoodsInfoforPurchaseActivity.this, "快递详情", kd_text, "确定", null);
						}
						
						@Override
						public void fail() {
							
						}
					}, GoodsInfoforPurchaseActivity.this);
				}
			}
		});

		add_shopcard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// showPopwindow returns without a popup when there are no variants; buy_type is
				// read only when submit is pressed, so setting it after the call is enough.
				showPopwindow();
				buy_type=0;
			}
		});
		onekey_buy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!isSeckill){
					showPopwindow();
					buy_type=1;
				}
			}
		});
		
		// Binds the user picture, user name, time and text of each review; iniview adds the star
		// rating and up to five review pictures.
		adapter=new MyBaseAdapter(this, listviewData, R.layout.apprise_item, new String[]{"userp","usern","rvtime","rvc"},
				new int[]{R.id.icon,R.id.name,R.id.time,R.id.content})
		{
			@Override
			public void iniview(final View view,final int position,final List<? extends Map<String, ?>> data) {
				LinearLayout star_lay=(LinearLayout)view.findViewById(R.id.star_lay);
				// The trailing empty map has no "userc", so its row hides the star section; rows
				// built by loadList always carry that key.
				if(listviewData.get(position).get("userc")!=null){
					star_lay.setVisibility(View.VISIBLE);
					StarBar room_ratingbar=(StarBar)view.findViewById(R.id.room_ratingbar);
					ImageView img1=(ImageView)view.findViewById(R.id.img1);
					ImageView img2=(ImageView)view.findViewById(R.id.img2);
					ImageView img3=(ImageView)view.findViewById(R.id.img3);
					ImageView img4=(ImageView)view.findViewById(R.id.img4);
					ImageView img5=(ImageView)view.findViewById(R.id.img5);
					ImageView[] images={img1,img2,img3,img4,img5};
					try {
						// The score is halved for the star bar, e.g. "8" gives 4 stars; a value
						// that is not a number shows 0.
						room_ratingbar.setRating(Float.parseFloat( (String) listviewData.get(position).get("rvs"))/2);
					} catch (NumberFormatException e) {
						room_ratingbar.setRating(0);
					}
					List<String> tlist=(List<String>) listviewData.get(position).get("imgs");
					// Rows are reused, so all five picture slots are hidden first and then one is
					// shown per URL in this review.
					for (ImageView image :images) {
						image.setVisibility(View.GONE);
					}
					for (int i = 0; i < tlist.size(); i++) {
						images[i].setVisibility(View.VISIBLE);
						((App)getApplication()).display(images[i], tlist.get(i));
					}
				}else{
					star_lay.setVisibility(View.GONE);
				}
				
			}
		};
		adapter.setViewBinder();
		listview.setAdapter(adapter);
			
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The trailing empty row has no "imgs", so tapping it does nothing.
				ArrayList<String> tlist = (ArrayList<String>) listviewData.get(position).get("imgs");
				if(tlist != null && tlist.size() > 0){
					Intent intent =  new Intent(GoodsInfoforPurchaseActivity.this, ViewDetail.class);
					intent.putStringArrayListExtra("imgs", tlist);
					startActivity(intent);
				}
			}
		});
		
		choose_detail.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selects the description tab: the web page shows and the review list hides.
				choose_detail.setBackgroundResource(R.drawable.title_bg9);
				choose_detail.setTextColor(0xffffffff);
				choose_apprise.setBackgroundResource(R.drawable.title_bg8);
				choose_apprise.setTextColor(0xffff4400);
				webview.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		});
		
		choose_apprise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Selects the review tab and swaps the two tabs' styling.
				choose_detail.setBackgroundResource(R.drawable.title_bg6);
				choose_apprise.setTextColor(0xffffffff);
				choose_apprise.setBackgroundResource(R.drawable.title_bg7);
				choose_detail.setTextColor(0xffff4400);
				webview.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				// After the first successful page the list always holds at least the trailing
				// empty row, so reviews are requested only on the first visit to this tab.
				if(listviewData.size()==0){
					loadList();
				}
			}
		});
		
    }

    private void load() {
		new DataUtil().GetGoodsDetailPurchaseGoods(id, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				// The progress dialog is created in start and dismissed in processResp or fail, so
				// those rely on start having run first.
				dialog=DialogUtil.showProgressDialog(GoodsInfoforPurchaseActivity.this, "", "正在加载...");
			}
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj= JSonPrase.convert(resp, GoodsInfoforPurchaseActivity.this);
					if(obj.getInt("result")==0){
						obj=obj.getJSONObject("data");
						
						topImgList = new ArrayList<JsonEntity>();
						// Header images come from "_rplst"; each entry keeps only its "rpurl".
						JSONArray array = obj.getJSONArray("_rplst");
						for (int i = 0; i < array.length(); i++) {
							JsonEntity tenty = new JsonEntity();
							tenty.setUrl(array.getJSONObject(i).getString("rpurl"));
							topImgList.add(tenty);
						}
						
						// Variants are appended without clearing typeEntitys; onCreate calls
						// load() once.
						array=obj.getJSONArray("_skulst");
						for (int i = 0; i < array.length(); i++) {
							typeEntity entity=new typeEntity();
							entity.id=array.getJSONObject(i).getString("skuid");
							entity.cp=array.getJSONObject(i).getString("cp");
							entity.mp=array.getJSONObject(i).getString("mp");
							entity.name=array.getJSONObject(i).getString("skun");
							entity.stock=array.getJSONObject(i).getInt("stock");
							entity.unit=array.getJSONObject(i).getString("unit");
							typeEntitys.add(entity);
						}
						// The remaining fields are read from the "_gdi" object inside "data".
						obj=obj.getJSONObject("_gdi");
						
						name.setText(obj.getString("gdn"));
						des.setText(obj.getString("desc"));
						count.setText(obj.getString("svol"));
						
						hasmk = obj.getString("hasmk");
						spid = obj.getString("spid");
						sptel = obj.getString("sptel");
						
						if(hasmk.equals("1")){
							mark_img.setBackgroundResource(R.drawable.lit_icon30);
						}else{
							mark_img.setBackgroundResource(R.drawable.lit_icon29);
						}
						// The follow icon gets its listener only here, so following works only
						// after the detail has loaded.
						mark_img.setOnClickListener(GoodsInfoforPurchaseActivity.this);
						
						if(topImgList.size() > 0)
						initTopView(topImgList);
						
						String at=obj.getString("at");
						// "0" hides the badge, and "1", "2" and "3" each set its text; any other
						// value shows the badge with the layout's text.
						if(at.equals("0")){
							active_tv.setVisibility(View.GONE);
						}else{
							active_tv.setVisibility(View.VISIBLE);
							if(at.equals("1")){
								active_tv.setText("一元秒杀");
							}else if(at.equals("2")){
								active_tv.setText("特价商品");
							}else if(at.equals("3")){
								active_tv.setText("优惠套餐");
							}
						}
						gpurl=obj.getString("gpurl");
						// The description page comes from "despu"; gpurl is kept for the popup's
						// image.
						webview.loadUrl(obj.getString("despu"));
						// choseType reads typeEntitys.get(current) and styles the chips in types,
						// so it must follow both the variant parsing and addTypeView.
						addTypeView();
						choseType();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}
    /**
     * Requests a direct order for the selected variant and quantity num; on result 0 it hands the
     * raw response to OrderForSubmit as "json1" and closes this screen, otherwise it toasts the
     * server's "data" message.
     */
    private void onekeyBuy(String num){
    	typeEntity entity=typeEntitys.get(current);
		new DataUtil().GetBalanceInfo4SingleBuy(entity.id, num, "", "", "", new TaskCallback() {
			
			Dialog dialog;
			
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(GoodsInfoforPurchaseActivity.this, "", "直接购买...");
			}
			
			@Override
			public void processResp(String response) {
				dialog.dismiss();
				try {
					JSONObject obj= new JSONObject(response);
					if(obj.getInt("result")==0){
						// On failure the popup stays open, so the user can change the quantity and
						// submit again.
						if(buyWindow!=null){
							buyWindow.dismiss();
						}
						Intent intent = new Intent(GoodsInfoforPurchaseActivity.this, OrderForSubmit.class);
						intent.putExtra("json1", response);
						startActivity(intent);
						finish();
					}else{
						Toast.makeText(GoodsInfoforPurchaseActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
    }
    private void AddShoppingCart4SecKill(String num){
    	
    }
    /**
     * Sends the product id, the shown product name, the selected variant's id and name and the
     * quantity, then toasts the outcome; submit has already closed the popup.
     */
    private void addShopcard(String num) {
		typeEntity entity=typeEntitys.get(current);
		new DataUtil().AddShoppingCart(id, name.getText().toString(), entity.id, entity.name, num, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(GoodsInfoforPurchaseActivity.this, "", "添加到购物车...");
			}

			@Override
			public void processResp(String response) {
				dialog.dismiss();
				try {
					JSONObject obj= new JSONObject(response);
					if(obj.getInt("result")==0){
						Toast.makeText(GoodsInfoforPurchaseActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(GoodsInfoforPurchaseActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}

	/**
	 * Adds one chip per variant to the page, sized in dp scaled by Configuration.DENSITY: with
	 * density 2 each chip is at least 100 px wide with 4 px padding and a 10 px gap on its right.
	 */
	private void addTypeView(){
    	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	params.setMargins(0, 0, (int)(5f*Configuration.DENSITY), 0);
    	int j=0;
    	for (typeEntity entity : typeEntitys) {
			final TextView tv=new TextView(this);
			tv.setMinWidth((int)(50f*Configuration.DENSITY));
			tv.setText(entity.name);
			tv.setTextSize(10f);
			tv.setTextColor(0xffffffff);
			tv.setPadding((int)(2f*Configuration.DENSITY), (int)(2f*Configuration.DENSITY),
					(int)(2f*Configuration.DENSITY), (int)(2f*Configuration.DENSITY));
			tv.setGravity(Gravity.CENTER);
			// Chips are added in typeEntitys order, so the captured copy of j is the variant's
			// index.
			final int tvIndex = j;
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					current=tvIndex;
					choseType();
				}
			});
			j++;
			type_lay.addView(tv, params);
			types.add(tv);
		}
    }
    
    /**
     * Writes the price lines as "￥" + price + "/" + unit, e.g. cp "12.5" with unit "kg" gives
     * "￥12.5/kg", then marks the chip at current as selected and every other chip as unselected.
     */
    private void choseType(){
    	typeEntity entity=typeEntitys.get(current);
    	cp.setText("￥"+entity.cp+"/"+entity.unit);
    	pp.setText("￥"+entity.mp+"/"+entity.unit);
    	for (int j = 0; j < types.size(); j++) {
    		TextView tv = types.get(j);
    		if (j == current) {
    			tv.setBackgroundResource(R.drawable.goods_button_bg);
    		} else {
    			tv.setBackgroundResource(R.drawable.goods_button_bg_);
    		}
    	}
    }
    /**
     * The second argument receives the stock line, e.g. stock 30 shows "库存:30"; the chips
     * highlighted are those of the open popup.
     */
    private void choseTypepop(TextView cp,TextView kc){
    	typeEntity entity=typeEntitys.get(current);
    	cp.setText("￥"+entity.cp+"/"+entity.unit);
    	kc.setText("库存:"+entity.stock);
    	for (int j = 0; j < types.size(); j++) {
    		TextView tv = typespop.get(j);
    		if (j == current) {
    			tv.setBackgroundResource(R.drawable.goods_button_bg);
    		} else {
    			tv.setBackgroundResource(R.drawable.goods_button_bg_);
    		}
    	}
    }
    /**
     * Builds a new popup from buy_pop on each call, with variant chips, a quantity field with plus
     * and minus buttons, and a submit button that acts on buy_type.
     */
    private void showPopwindow(){
		if(typeEntitys.isEmpty()){
			return;
		}
    	LayoutInflater layoutInflater =(LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View view=layoutInflater.inflate(R.layout.buy_pop, null);
		final ImageView icon=(ImageView)view.findViewById(R.id.icon);
		final TextView cp=(TextView)view.findViewById(R.id.cp);
		final TextView pp=(TextView)view.findViewById(R.id.pp);
		final LinearLayout type_lay = (LinearLayout) view.findViewById(R.id.type_lay);
		final ImageButton pop_minus = (ImageButton) view.findViewById(R.id.pop_minus);
		final ImageButton pop_add = (ImageButton) view.findViewById(R.id.pop_add);
		ImageButton close = (ImageButton) view.findViewById(R.id.close);
		final EditText text_count = (EditText) view.findViewById(R.id.text_count);
		Button submit=(Button)view.findViewById(R.id.submit);
		pp.setText(name.getText().toString());
		addTypeViewForPop(type_lay, cp, pp);
		((App)getApplication()).display(icon, gpurl);

		// Full width and as tall as its content, shown at the bottom of parent_lay; it is
		// focusable so the quantity field can take typing, with the window resized for the soft
		// keyboard.
		final PopupWindow window = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		buyWindow=window;
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		window.setFocusable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setAnimationStyle(R.style.mypopwindow_anim_style);
		window.showAtLocation((View) findViewById(R.id.parent_lay), Gravity.BOTTOM, 0, 0);
		// pop_bg stays visible while the popup is open; the dismiss listener hides it however the
		// popup is closed.
		pop_bg.setVisibility(View.VISIBLE);
		window.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				pop_bg.setVisibility(View.GONE);
			}
		});
		window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		close.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				window.dismiss();
			}
		});
		pop_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int tc;
				try {
					// A quantity that does not parse counts as 0, so plus turns an empty field
					// into "1" and "3" into "4".
					tc = Integer.parseInt(text_count.getText().toString());
				} catch (NumberFormatException e) {
					tc = 0;
				}
				tc++;
				text_count.setText(tc+"");
			}
		});
		
		pop_minus.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int tc;
				try {
					tc = Integer.parseInt(text_count.getText().toString());
				} catch (NumberFormatException e) {
					tc = 0;
				}
				// Minus never goes below 1: "1" stays "1", and an empty field becomes "1".
				tc--;
				if(tc<1){
					tc=1;
				}
				text_count.setText(tc+"");
			}
		});
		submit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cart path closes the popup at once; the direct-buy path leaves it open until
				// onekeyBuy succeeds. Both send the field's text as typed.
				if(buy_type==0){
					if(isSeckill){
						AddShoppingCart4SecKill(text_count.getText().toString());
					}else{
						addShopcard(text_count.getText().toString());
					}
					window.dismiss();
				}else{
					onekeyBuy(text_count.getText().toString());
				}
			}
		});
    }
    /**
     * 0 for the cart, 1 for a direct order; set by the two bottom buttons before the popup's
     * submit reads it.
     */
    private int buy_type=0;
    /**
     * Courier notice text, cached after the first fetch.
     */
    private String kd_text;
    /**
     * Clears typespop and the popup's chip row first so the list holds only this popup's chips and
     * their positions match typeEntitys; ending with choseTypepop opens the popup on the variant
     * already chosen on the page.
     */
    private void addTypeViewForPop(LinearLayout type_lay,
			final TextView cp,final TextView pp) {
    	typespop.clear();
    	type_lay.removeAllViews();
    	LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	params.setMargins(0, 0, (int)(5f*Configuration.DENSITY), 0);
    	int j=0;
    	for (typeEntity entity : typeEntitys) {
			final TextView tv=new TextView(this);
			tv.setMinWidth((int)(50f*Configuration.DENSITY));
			tv.setText(entity.name);
			tv.setTextSize(10f);
			tv.setTextColor(0xffffffff);
			tv.setPadding((int)(2f*Configuration.DENSITY), (int)(2f*Configuration.DENSITY),
					(int)(2f*Configuration.DENSITY), (int)(2f*Configuration.DENSITY));
			tv.setGravity(Gravity.CENTER);
			final int tvIndex = j;
			tv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					current=tvIndex;
					choseTypepop(cp, pp);
				}
			});
			j++;
			type_lay.addView(tv, params);
			typespop.add(tv);
		}
    	choseTypepop(cp, pp);
	};
	
    /**
     * Requests review page pagindex for this product; on result 0 it adds that page's rows to
     * listviewData and refreshes the list.
     */
    private void loadList(){
    	new DataUtil().GetEvaluateList(id, pagindex+"", new TaskCallback() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void processResp(String response) {
				// The refresh indicator is stopped before parsing, so it ends whatever the
				// response holds.
				pull_refresh_scrollview.onRefreshComplete();
				
				try {
					JSONObject obj=new JSONObject(response);
					if(obj.getInt("result")==0){
						JSONArray array=obj.getJSONObject("data").
								getJSONArray("_rvlst");
						if(pagindex==1){
							listviewData.clear();
						}
						// A later page takes the place of the empty row that ended the one before.
						if(!listviewData.isEmpty()){
							listviewData.remove(listviewData.size()-1);
						}
						// A page with fewer than 10 reviews is taken as the last one, so only
						// pull-down stays enabled, e.g. a page of 7 rows disables pull-up.
						if(array.length()<10){
							pull_refresh_scrollview.setMode(Mode.PULL_FROM_START);
						}
						pagindex++;
						for (int j = 0; j < array.length(); j++) {
							Map<String, Object> tm=new HashMap<String, Object>();
							tm.put("rvc", array.getJSONObject(j).getString("rvc"));
							tm.put("rvs", array.getJSONObject(j).getString("rvs"));
							tm.put("rvtime", array.getJSONObject(j).getString("rvtime"));
							tm.put("usern", array.getJSONObject(j).getString("usern"));
							tm.put("userc", array.getJSONObject(j).getString("userc"));
							tm.put("userp", array.getJSONObject(j).getString("userp"));
							JSONArray imgarray = array.getJSONObject(j).getJSONArray("_rpiclst");
							List<String> tlist=new ArrayList<String>();
							for (int i = 0; i < imgarray.length(); i++) {
								tlist.add(imgarray.getJSONObject(i).getString("rpurl"));
							}
							tm.put("imgs", tlist);
							listviewData.add(tm);
						}
						// The empty map renders as a row with no stars or pictures and is removed
						// again when the next page arrives.
						listviewData.add(new HashMap<String, Object>());
						adapter.notifyDataSetChanged();
						ListViewFuns.SetListViewHeight(listview);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail() {
				pull_refresh_scrollview.onRefreshComplete();
			}
		}, this);
    }
    /**
     * Flips hasmk before the request, so the request, the progress message and the success icon
     * all use the new value; e.g. "1" becomes "0" and "0" is sent. An error result or a failed
     * call flips it back, and the icon changes only on success.
     */
    private void mark(){
		if(hasmk.equals("1")){
			hasmk="0";
		}else{
			hasmk="1";
		}
		new DataUtil().GoodsHasMark(id, hasmk, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(GoodsInfoforPurchaseActivity.this, "", hasmk.equals("1")?"添加关注":"取消关注");
			}

			@Override
			public void processResp(String response) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					if(obj.getInt("result")==0){
						Toast.makeText(GoodsInfoforPurchaseActivity.this, hasmk.equals("1")?"关注成功":"取消成功", Toast.LENGTH_SHORT).show();
						if(hasmk.equals("1")){
							mark_img.setBackgroundResource(R.drawable.lit_icon30);
						}else{
							mark_img.setBackgroundResource(R.drawable.lit_icon29);
						}
					}else{
						Toast.makeText(GoodsInfoforPurchaseActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
						hasmk=hasmk.equals("1")?"0":"1";
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
				hasmk=hasmk.equals("1")?"0":"1";
			}
		}, this);
	}

	@Override
	public void onClick(View v) {
		// Only the follow icon is routed here; other views have their own listeners.
		switch (v.getId()) {
		case R.id.mark_img:
			mark();
			break;

		default:
			break;
		}
	}

	
}
