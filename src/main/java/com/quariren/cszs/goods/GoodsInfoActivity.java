/*
 * Shows one product's detail screen. It fetches the product named by the "id" extra and fills the
 * name, description, sales count, banner images, activity labels and a web page, then builds a row
 * of SKU buttons whose shared index `current` drives the displayed prices. Reviews load page by
 * page into listviewData through the pull-to-refresh scroll view, and each page ends with an empty
 * map that the next page removes. A bottom popup repeats the SKU choice with stock and a quantity
 * field; its submit either adds to the cart or requests single-buy info and opens OrderForSubmit,
 * depending on buy_type set by the button that opened it.
 */
package com.quariren.cszs.goods;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapCircleThumbnail;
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
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;
import com.quariren.cszs.control.ListViewFuns;
import com.quariren.cszs.shopingcard.OrderForSubmit;
import com.zj.foot_city.view.StarBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener only so that mark_img clicks can be routed to onClick at the end of
 * the class.
 */
public class GoodsInfoActivity extends TopView implements OnClickListener{
	WebView webview;
	TextView name,des,cp,pp,count,active_tv;
	LinearLayout type_lay;
	ListView listview;
	MyBaseAdapter adapter;
	TextView choose_detail,choose_apprise;
	Button onekey_buy,add_shopcard;
	LinearLayout shop_lay,kefu_lay;
	String id,gpurl,sptel;
	List<JsonEntity> topImgList;
	ImageView mark_img,pop_bg;
	/**
	 * 0 makes the popup's submit add to the cart and 1 makes it a one-key buy; the button handlers
	 * set it just after opening the popup, and it is read when submit is clicked.
	 */
	private int buy_type = 0;
	/**
	 * Read from the intent; when true the one-key button is greyed and does nothing, and cart
	 * submits go to AddShoppingCart4SecKill.
	 */
	private boolean isSeckill=false;
	String seck_skuid;
	TextView active_tv1;
	/**
	 * Next review page to request: it starts at 1, a pull-down resets it and each successful page
	 * increments it.
	 */
	int pagindex=1;
	int choose_type =0;
	/**
	 * Either "1" or "0". It starts as "1", so load shows lit_icon30 until mark toggles it.
	 */
	private String hasmk="1";
	/**
	 * Filled by load from _skulst. types holds the page buttons and typespop the popup buttons,
	 * both in the same order, so index j means the same SKU in all three lists.
	 */
	private List<typeEntity> typeEntitys=new ArrayList<typeEntity>();
	private List<TextView> types=new ArrayList<TextView>();
	private List<TextView> typespop=new ArrayList<TextView>();
	/**
	 * Index into typeEntitys of the selected SKU, shared by the page row and the popup row; a
	 * choice made in one becomes the starting selection of the other.
	 */
	private int current=0;
	/**
	 * Review rows keyed by the adapter's names plus "userc", "rvs" and "imgs"; after each page
	 * load the last element is an empty placeholder map.
	 */
	private List<Map<String, Object>> listviewData=new ArrayList<Map<String,Object>>();
	String spid;
	private PopupWindow buyWindow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_info);
		pull_refresh_scrollview=(PullToRefreshScrollView) this.findViewById(R.id.pull_refresh_scrollview);
		setTopText("商品详情");
		// BOTH allows pull-down (reload page 1) and pull-up (next page); loadList narrows it to
		// PULL_FROM_START once a short page arrives.
		pull_refresh_scrollview.setMode(Mode.BOTH);
		pull_refresh_scrollview.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				pagindex=1;
				// Restores pull-up, because a short page in an earlier load may have turned it
				// off.
				pull_refresh_scrollview.setMode(Mode.BOTH);
				loadList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				loadList();
			}
		});

		setLeftButton(R.drawable.tit_back, new OnClickListener() {
			public void onClick(View v) {
				GoodsInfoActivity.this.finish();
			}
		});
		isSeckill = getIntent().getBooleanExtra("isSeckill", false);
		seck_skuid = getIntent().getStringExtra("seck_skuid");
		onekey_buy=(Button) findViewById(R.id.onekey_buy);
		mark_img=(ImageView) findViewById(R.id.mark_img);
		shop_lay=(LinearLayout) findViewById(R.id.shop_lay);
		kefu_lay= (LinearLayout) findViewById(R.id.kefu_lay);
		// Only the look changes here; the click handler below checks isSeckill as well.
		if(isSeckill){
			onekey_buy.setBackgroundColor(0xff999999);
		}
		pop_bg=(ImageView) findViewById(R.id.pop_bg);
		add_shopcard=(Button) findViewById(R.id.add_shopcard);
		name=(TextView) findViewById(R.id.name);
		des=(TextView) findViewById(R.id.des);
		cp=(TextView) findViewById(R.id.cp);
		pp=(TextView) findViewById(R.id.pp);
		count=(TextView) findViewById(R.id.count);
		active_tv=(TextView) findViewById(R.id.active_tv);
		active_tv1=(TextView) findViewById(R.id.active_tv1);
		webview=(WebView) findViewById(R.id.webview);
		type_lay=(LinearLayout) findViewById(R.id.type_lay);	
		choose_detail = (TextView) findViewById(R.id.choose_detail);
		choose_apprise = (TextView) findViewById(R.id.choose_apprise);
		listview = (ListView) findViewById(R.id.listview);
		kefu_lay.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// sptel is set from _gdi in load. ACTION_DIAL opens the dialer with the number
				// filled in and does not place the call itself.
				Uri data = Uri.parse("tel:" +sptel);
				intent.setData(data);
				startActivity(intent);
			}
		});
		id=getIntent().getStringExtra("id");
		// load starts the detail request before the remaining listeners are attached; its results
		// arrive through the callback.
		load();
		kd_info= (LinearLayout) findViewById(R.id.kd_info);
		kd_info.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The notice is fetched only while kd_text is null or empty. A response with an
				// empty _eplst leaves kd_text as "", so the next click fetches again.
				if(kd_text==null||kd_text.equals("")){
					new DataUtil().GetShopNotice(spid, new TaskCallback() {
						
						@Override
						public void start() {
						}
						
						@Override
						public void processResp(String resp) {
							try {
								JSONObject obj = new JSONObject(resp);
								if (obj.getString("result").equals("0")) {
									JSONArray array = obj.getJSONObject("data").getJSONArray("_eplst");
									// Reset before accumulating; each item adds its "eps" text
									// plus CRLF, and an item that fails to parse is skipped.
									kd_text = "";
									for (int i = 0; i < array.length(); i++) {
										try {
											kd_text += array.getJSONObject(i).getString("eps") + "\r\n";
										} catch (Exception e) {
											
										}
									}
								}
								
							} catch (JSONException e) {
								
							}
							// Shown even when result is not "0" or parsing fails, in which case
							// kd_text keeps its previous value.
							DialogUtil.showDialogFromConfig(GoodsInfoActivity.this, "快递详情", kd_text, "确定", null);
						}
						
						@Override
						public void fail() {
						}
					}, GoodsInfoActivity.this);
				}else{
					DialogUtil.showDialogFromConfig(GoodsInfoActivity.this, "快递详情", kd_text, "确定", null);
				}
			}
		});
		
		add_shopcard.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// showPopwindow returns without a popup when there are no SKUs; buy_type is still
				// set before any submit can be clicked.
				showPopwindow();
				buy_type=0;
			}
		});
		onekey_buy.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// During a seckill the click is ignored entirely.
				if(!isSeckill){
					showPopwindow();
					buy_type=1;
				}
				
			}
		});
		// Binds the four keys to the four view ids; iniview adds the star rating and review images
		// that plain binding can't express.
		adapter=new MyBaseAdapter(this, listviewData, R.layout.apprise_item,
				new String[] { "userp", "usern", "rvtime", "rvc" },
				new int[] { R.id.icon, R.id.name, R.id.time, R.id.content }) {
			@Override
			public void iniview(View view, int position,
					List<? extends Map<String, ?>> data) {
				BootstrapCircleThumbnail thumbnailThree=(BootstrapCircleThumbnail) view.findViewById(R.id.thumbnailThree);
				LinearLayout star_lay=(LinearLayout) view.findViewById(R.id.star_lay);
				// The trailing placeholder map has no "userc", so it takes the else branch and
				// shows neither thumbnail nor stars.
				if(listviewData.get(position).get("userc")!=null){
					star_lay.setVisibility(View.VISIBLE);
					StarBar room_ratingbar =(StarBar) view.findViewById(R.id.room_ratingbar);
					ImageView img1=(ImageView) view.findViewById(R.id.img1);
					ImageView img2=(ImageView) view.findViewById(R.id.img2);
					ImageView img3=(ImageView) view.findViewById(R.id.img3);
					ImageView img4=(ImageView) view.findViewById(R.id.img4);
					ImageView img5=(ImageView) view.findViewById(R.id.img5);
					ImageView[] images={img1,img2,img3,img4,img5};
					try {
						// The score is halved for the star bar, e.g. "8" gives 4.0 stars; a
						// non-numeric score leaves the bar as it was.
						room_ratingbar.setRating(Float.parseFloat((String) listviewData.get(position).get("rvs"))/2);
					} catch (NumberFormatException e) {
					}
					List<String> tlist=(List<String>) listviewData.get(position).get("imgs");
					// All five are hidden first because a recycled row may still show images from
					// an earlier position; then one is shown per URL.
					for(ImageView img:images){
						img.setVisibility(View.GONE);
					}
					for(int i=0;i<tlist.size();i++){
						images[i].setVisibility(View.VISIBLE);
						((App)getApplication()).display(images[i], tlist.get(i));
					}
				}else{
					thumbnailThree.setVisibility(View.GONE);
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
				// The placeholder row has no "imgs", so tlist is null and the click does nothing.
				ArrayList<String> tlist=(ArrayList) listviewData.get(position).get("imgs");
				if(tlist!=null&&tlist.size()>0){
					Intent intent = new Intent(GoodsInfoActivity.this,ViewDetail.class);
					intent.putStringArrayListExtra("imgs", tlist);
					startActivity(intent);
				}
			}
			
		});
		choose_detail.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View v) {
				// Detail tab: highlights itself, shows the web page and hides the review list.
				choose_detail.setBackgroundResource(R.drawable.title_bg9);
				choose_detail.setTextColor(Color.WHITE);
				choose_apprise.setBackgroundResource(R.drawable.title_bg8);
				choose_apprise.setTextColor(0xffff4400);
				webview.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
			}
		});
		
		choose_apprise.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				choose_detail.setBackgroundResource(R.drawable.title_bg6);
				choose_apprise.setTextColor(Color.WHITE);
				choose_apprise.setBackgroundResource(R.drawable.title_bg7);
				choose_detail.setTextColor(0xffff4400);
				webview.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
				// Reviews load lazily on the first switch. Afterward the placeholder keeps the
				// size at 1 or more, so later switches don't reload.
				if(listviewData.size()==0){
					loadList();
				}
				
			}
		});
	}
	
	
	/**
	 * Requests the product detail. On result 0 it reads banner URLs from _rplst, SKUs from _skulst
	 * and the product fields from _gdi; any other result or a JSON error leaves the views
	 * unfilled.
	 */
	private void load(){
		new DataUtil().GetGoodsDetail(id, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(GoodsInfoActivity.this, "", "正在加载...");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = JSonPrase.convert(resp, GoodsInfoActivity.this);
					if(obj.getInt("result")==0){
						obj=obj.getJSONObject("data");
						topImgList=new ArrayList<JsonEntity>();
						JSONArray array=obj.getJSONArray("_rplst");
						for(int i=0;i<array.length();i++){
							JsonEntity tenty=new JsonEntity();
							tenty.setUrl(array.getJSONObject(i).getString("rpurl"));
							topImgList.add(tenty);
						}
						// SKUs are appended without clearing typeEntitys, so the lists hold one
						// entry per SKU for the single load done in onCreate.
						array=obj.getJSONArray("_skulst");
						for(int i=0;i<array.length();i++){
							typeEntity entity=new typeEntity();
							entity.id=array.getJSONObject(i).getString("skuid");
							entity.cp=array.getJSONObject(i).getString("cp");
							entity.mp=array.getJSONObject(i).getString("mp");
							entity.name=array.getJSONObject(i).getString("skun");
							entity.stock=array.getJSONObject(i).getInt("stock");
							entity.unit=array.getJSONObject(i).getString("unit");
							typeEntitys.add(entity);
						}
						// obj now points at the nested _gdi object, so the later reads of at,
						// gpurl and despu come from it.
						obj=obj.getJSONObject("_gdi");
						name.setText(obj.getString("gdn"));
						des.setText(obj.getString("desc"));
						count.setText(obj.getString("svol"));
						spid=obj.getString("spid");
						sptel=obj.getString("sptel");
						mark_img.setOnClickListener(GoodsInfoActivity.this);
						if(topImgList.size()>0){
							initTopView(topImgList);
						}
						String at = obj.getString("at");// 优惠活动类型：含1秒杀，2特价商品，3优惠套餐，5显示active_tv1
						if(hasmk.equals("1")){
							mark_img.setBackgroundResource(R.drawable.lit_icon30);
						}else{
							mark_img.setBackgroundResource(R.drawable.lit_icon29);
						}
						mark_img.setOnClickListener(GoodsInfoActivity.this);
						if (topImgList.size() > 0){
							initTopView(topImgList);
						}

						// Codes are matched by substring and the first of 1, 2, 3 wins: "12" shows
						// the label for 1. "5" alone makes active_tv visible with unchanged text
						// and also shows active_tv1.
						if (at.equals("0")||at.equals(""))
						{
							active_tv.setVisibility(View.GONE);
							active_tv1.setVisibility(View.GONE);
						}
						else
						{
							active_tv.setVisibility(View.VISIBLE);
							if (at.indexOf("1") > -1)
								active_tv.setText("一元秒杀");
							else if (at.indexOf("2") > -1)
								active_tv.setText("特价商品");
							else if (at.indexOf("3") > -1)
								active_tv.setText("优惠套餐");

							if (at.indexOf("5") > -1)
								active_tv1.setVisibility(View.VISIBLE);
						}
						gpurl=obj.getString("gpurl");
						webview.loadUrl(obj.getString("despu"));
						// addTypeView must run first, because choseType colours the entries of
						// types by index.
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
		},this);
	}
	

	/**
	 * One SKU: cp is shown in the cp view and mp in the pp view, both with the unit suffix, and
	 * stock is shown in the popup.
	 */
	private class typeEntity{
		public String id;
		public String name;
		public String cp;
		public String mp;
		public String unit;
		public int stock;
	}


	/**
	 * Buys the SKU at current with the quantity text as entered. On result 0 it closes the popup,
	 * passes the raw response as "json1" to OrderForSubmit and finishes this screen; otherwise it
	 * toasts the server's data message.
	 */
	private void onekeyBuy(String quantity) {
		typeEntity entity=typeEntitys.get(current);
		new DataUtil().GetBalanceInfo4SingleBuy(entity.id, quantity, "", "", "", new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(GoodsInfoActivity.this, "", "直接购买...");
			}

			@Override
			public void processResp(String response) {
				dialog.dismiss();
				try {
					JSONObject obj= new JSONObject(response);
					if(obj.getInt("result")==0){
						if(buyWindow!=null){
							buyWindow.dismiss();
						}
						Intent intent = new Intent(GoodsInfoActivity.this, OrderForSubmit.class);
						intent.putExtra("json1", response);
						startActivity(intent);
						finish();
					}else{
						Toast.makeText(GoodsInfoActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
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


	private void AddShoppingCart4SecKill(String quantity){}
	/**
	 * Sends the product id, the displayed product name, the selected SKU's id and name, and the
	 * quantity text; the submit handler has already closed the popup.
	 */
	private void addShopcard(String quantity) {
		typeEntity entity=typeEntitys.get(current);
		new DataUtil().AddShoppingCart(id, name.getText().toString(), entity.id, entity.name, quantity, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog=DialogUtil.showProgressDialog(GoodsInfoActivity.this, "", "添加到购物车...");
			}

			@Override
			public void processResp(String response) {
				dialog.dismiss();
				try {
					JSONObject obj= new JSONObject(response);
					if(obj.getInt("result")==0){
						Toast.makeText(GoodsInfoActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(GoodsInfoActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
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
	 * Adds one button per SKU, with sizes scaled by Configuration.DENSITY, e.g. density 2 gives a
	 * 100 px minimum width, 10 px right margin and 4 px padding. Each listener captures its own
	 * copy of the loop index.
	 */
	private void addTypeView(){
		LayoutParams params=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, (int) (Configuration.DENSITY*5), 0);
		int j=0;
		for(typeEntity entity:typeEntitys){
			TextView tv=new TextView(this);
			tv.setMinWidth((int) (Configuration.DENSITY*50));
			tv.setText(entity.name);
			tv.setTextSize(10);
			tv.setTextColor(Color.WHITE);
			tv.setPadding((int) (Configuration.DENSITY*2),(int) (Configuration.DENSITY*2),(int) (Configuration.DENSITY*2),(int) (Configuration.DENSITY*2));
			tv.setGravity(Gravity.CENTER);
			final int tvIndex=j;
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					current=tvIndex;
					choseType();
				}
			});
			type_lay.addView(tv,params);
			types.add(tv);
			j++;
		}
	}
	/**
	 * With no SKUs there is nothing to show. Otherwise, e.g. cp "9.9" and unit "kg" display as
	 * "￥9.9/kg", and only the button at current gets the selected background.
	 */
	private void choseType(){
		if(typeEntitys.isEmpty()){
			return;
		}
		typeEntity entity=typeEntitys.get(current);
		cp.setText("￥"+entity.cp+"/"+entity.unit);
		pp.setText("￥"+entity.mp+"/"+entity.unit);
		for(int j=0;j<types.size();j++){
			TextView tv=types.get(j);
			if(j==current){
				tv.setBackgroundResource(R.drawable.goods_button_bg);
			}else{
				tv.setBackgroundResource(R.drawable.goods_button_bg_);
			}
		}
	}
	/**
	 * Popup version of choseType: it writes the price and stock text into the views passed in and
	 * highlights the popup button at current. The loop bound comes from types, which has one entry
	 * per SKU like typespop.
	 */
	private void choseTypepop(final TextView cp, final TextView kc){
		typeEntity entity=typeEntitys.get(current);
		cp.setText("￥"+entity.cp+"/"+entity.unit);
		kc.setText("库存:"+entity.stock);
		for(int j=0;j<types.size();j++){
			TextView tv=typespop.get(j);
			if(j==current){
				tv.setBackgroundResource(R.drawable.goods_button_bg);
			}else{
				tv.setBackgroundResource(R.drawable.goods_button_bg_);
			}
		}
	}
	/**
	 * Builds a fresh popup on each call; buyWindow keeps the latest one so onekeyBuy can close it
	 * after a successful buy.
	 */
	private void showPopwindow() {
		if(typeEntitys.isEmpty()){
			return;
		}
		 // 利用layoutInflater获得View
	    LayoutInflater inflater = (LayoutInflater)this.getSystemService(LAYOUT_INFLATER_SERVICE);
	    View view = inflater.inflate(R.layout.buy_pop, null);
	    ImageView icon=(ImageView) view.findViewById(R.id.icon);
	    final TextView cp=(TextView) view.findViewById(R.id.cp);
	    final TextView pp=(TextView) view.findViewById(R.id.pp);
		final LinearLayout type_lay=(LinearLayout) view.findViewById(R.id.type_lay);
		ImageButton min=(ImageButton) view.findViewById(R.id.pop_minus);
		ImageButton add=(ImageButton) view.findViewById(R.id.pop_add);
		ImageButton close=(ImageButton) view.findViewById(R.id.close);
		final EditText text_count=(EditText) view.findViewById(R.id.text_count);
		Button submit=(Button) view.findViewById(R.id.submit);
	    // pp is then passed to addTypeViewForPop as the stock view, so choseTypepop replaces this
	    // name with the stock text.
	    pp.setText(name.getText().toString());
	    addTypeViewForPop(type_lay,cp, pp);
	    ((App)getApplication()).display(icon, gpurl);
	    final PopupWindow window = new PopupWindow(view,
	         LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    buyWindow=window;

	    window.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
	    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	    window.setFocusable(true);
	    // A focusable popup with a background drawable closes on outside touches and the back key;
	    // focus also lets the quantity field take input.
	    window.setBackgroundDrawable(new BitmapDrawable());
	    window.setAnimationStyle(R.style.mypopwindow_anim_style);
	    // 在底部显示
	    window.showAtLocation((View) GoodsInfoActivity.this.findViewById(R.id.parent_lay),Gravity.BOTTOM, 0, 0);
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
	    // Text that is not a number counts as 0, so an empty field becomes 1.
	    add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int tc;
				try {
					tc=Integer.parseInt(text_count.getText().toString());
				} catch (NumberFormatException e) {
					tc=0;
				}
				tc++;
				text_count.setText(tc+"");
			}
		});
	    // Clamped at 1: "1" gives 0, then 1; an empty field gives -1, then 1.
	    min.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int tc;
				try {
					tc=Integer.parseInt(text_count.getText().toString());
				} catch (NumberFormatException e) {
					tc=0;
				}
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
				// The cart path closes the popup at once; the buy path leaves it open until
				// onekeyBuy gets result 0.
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
	 * Clears the previous popup buttons so a reopened popup does not duplicate them, then applies
	 * the current selection once the buttons are built.
	 */
	private void addTypeViewForPop(LinearLayout type_lay,final TextView cp,final TextView kc) {
		typespop.clear();
		type_lay.removeAllViews();
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, (int) (Configuration.DENSITY * 5), 0);
		int j=0;
		for (typeEntity entity : typeEntitys) {
			TextView tv = new TextView(this);
			tv.setMinWidth((int) (Configuration.DENSITY * 50));
			tv.setText(entity.name);
			tv.setTextSize(10);
			tv.setTextColor(Color.WHITE);
			tv.setPadding((int) (Configuration.DENSITY * 2),
					(int) (Configuration.DENSITY * 2),
					(int) (Configuration.DENSITY * 2),
					(int) (Configuration.DENSITY * 2));
			tv.setGravity(Gravity.CENTER);
			final int tvIndex=j;
			tv.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					current=tvIndex;
					choseTypepop(cp,kc);
				}
			});
			j++;
			type_lay.addView(tv, params);
			typespop.add(tv);
		}
		choseTypepop(cp, kc);
	}

	/**
	 * Fetches review page pagindex. A page with fewer than 10 entries is taken as the last one.
	 */
	private void loadList() {
		new DataUtil().GetEvaluateList(id, pagindex+"", new TaskCallback() {
			
			@Override
			public void start() {
			}
			
			@Override
			public void processResp(String resp) {
				pull_refresh_scrollview.onRefreshComplete();
				try {
					JSONObject obj=new JSONObject(resp);
					if(obj.getInt("result")==0){
						JSONArray array=obj.getJSONObject("data").getJSONArray("_rvlst");
						// A reload of page 1 drops all earlier rows, placeholder included.
						if(pagindex==1){
							listviewData.clear();
						}
						// 去掉末尾的空占位项
						if(!listviewData.isEmpty()){
							listviewData.remove(listviewData.size()-1);
						}
						// E.g. 7 rows ends paging by disabling pull-up; pagindex still advances.
						if(array.length()<10){
							pull_refresh_scrollview.setMode(Mode.PULL_FROM_START);
						}
						pagindex++;
						for(int j=0;j<array.length();j++){
							Map<String, Object> tm=new HashMap<>();
							tm.put("rvc", array.getJSONObject(j).getString("rvc"));
							tm.put("rvs", array.getJSONObject(j).getString("rvs"));

							tm.put("rvtime", array.getJSONObject(j).getString("rvtime"));
							tm.put("usern", array.getJSONObject(j).getString("usern"));
							tm.put("userc", array.getJSONObject(j).getString("userc"));
							tm.put("userp", array.getJSONObject(j).getString("userp"));
							JSONArray imgarray=array.getJSONObject(j).getJSONArray("_rpiclst");
							List<String> tlist=new ArrayList<String>();
							for(int i=0;i<imgarray.length();i++){
								tlist.add(imgarray.getJSONObject(i).getString("rpurl"));
							}
							tm.put("imgs", tlist);
							listviewData.add(tm);
						}
						// The empty placeholder is added after every page; it renders as a row
						// without stars or images and is removed by the next page.
						Map<String, Object> cm=new HashMap<>();
						listviewData.add(cm);
						adapter.notifyDataSetChanged();
						ListViewFuns.SetListViewHeight(listview);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void fail() {
				// Only stops the refresh indicator; pagindex and the rows stay as they were, so
				// the same page is requested again.
				pull_refresh_scrollview.onRefreshComplete(); 
			}
		}, this);
		
	}
	

	/**
	 * Flips hasmk between "1" and "0" and sends it; the icon changes once the server returns
	 * result 0, and a refusal or failure flips hasmk back.
	 */
	private void mark(){
		if(hasmk.equals("1")){
			hasmk="0";
		}else{
			hasmk="1";
		}
		// hasmk is flipped before the request, so start and processResp both read the new value
		// when choosing their text.
		new DataUtil().GoodsHasMark(id, hasmk, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(GoodsInfoActivity.this, "", hasmk.equals("1")?"添加关注":"取消关注");
			}

			@Override
			public void processResp(String response) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(response);
					if(obj.getInt("result")==0){
						Toast.makeText(GoodsInfoActivity.this, hasmk.equals("1")?"关注成功":"取消成功", Toast.LENGTH_SHORT).show();
						if(hasmk.equals("1")){
							mark_img.setBackgroundResource(R.drawable.lit_icon30);
						}else{
							mark_img.setBackgroundResource(R.drawable.lit_icon29);
						}
					}else{
						Toast.makeText(GoodsInfoActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
						// Restores the previous value so that hasmk again matches the icon, which
						// wasn't changed.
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
	/**
	 * Assigned first thing in onCreate, before the refresh listener or loadList can use it.
	 */
	PullToRefreshScrollView pull_refresh_scrollview;
	/**
	 * Courier notice text: null until first fetched, then reused for later clicks.
	 */
	private String kd_text;
	LinearLayout kd_info;
	@Override
	public void onClick(View v) {
		// Only mark_img is registered with this listener; load attaches it after reading _gdi.
		switch (v.getId()) {
		case R.id.mark_img:
			mark();
			break;

		default:
			break;
		}
		
	}
}
