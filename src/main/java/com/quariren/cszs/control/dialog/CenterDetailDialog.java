/*
 * Shows a goods detail popup in a centred AlertDialog, which the constructor builds and displays
 * at once before binding its views. The caller then fills it with SetViewFlowImage, for an
 * auto-advancing image carousel with a circle indicator, and SetGoodsInfo, for text and cart
 * controls. A goods item with one SKU gets plus and minus buttons that send each new quantity
 * straight to GoodsFuns.EditShopcart. One with several SKUs gets an add button that opens
 * PopForGoodsList instead. The close image and dismiss() both close the dialog.
 */
package com.quariren.cszs.control.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.control.viewflow.CircleFlowIndicator;
import com.quariren.cszs.control.viewflow.ScrollImage;
import com.quariren.cszs.control.viewflow.ScrollImageAdapter;
import com.quariren.cszs.control.viewflow.ViewFlow;
import com.quariren.cszs.goods.GoodsFuns;
import com.quariren.cszs.shop.PopForGoodsList;
import com.quariren.cszs.shopingcard.ShopcardAdapter;

import java.util.List;

public class CenterDetailDialog {

  Activity CallerActivity = null;
  RelativeLayout BGLayout = null;
  
  ViewFlow viewFlow = null;
  CircleFlowIndicator indic = null;
  
  ImageView ImgClose = null;
  
  TextView GoodsName = null;
  TextView GoodsDesc = null;
  TextView GoodsStock = null;
  TextView GoodsPrice = null;
  TextView add_card = null;
  LinearLayout calculat_count_lay = null;
  ImageButton pop_minus = null;
  ImageButton pop_add = null;
  EditText text_count = null;
  
  AlertDialog ad = null;
  
	public CenterDetailDialog(Context context){
		// The context must really be an Activity, or this cast throws ClassCastException.
		this.CallerActivity = (Activity)context;
		this.InitView();
	}
	 
  private void InitView(){
	  View view = LayoutInflater.from(this.CallerActivity).inflate(R.layout.layout_control_centeralertdialog_circleimg, null);  
      ad = new AlertDialog.Builder(this.CallerActivity).create();  
      ad.setView(view);  
      ad.show(); 
	  Window window = ad.getWindow();
	  // This runs after show(), so this fresh copy of the layout replaces the content the
	  // AlertDialog built. Every lookup below goes through the window, so the fields bind to this
	  // copy, not to the view passed to setView.
	  window.setContentView(R.layout.layout_control_centeralertdialog_circleimg);    
	  
	  this.BGLayout = (RelativeLayout)window.findViewById(R.id.BGLayout); 
	  
	  this.viewFlow = (ViewFlow)window.findViewById(R.id.VFImage); 
	  this.indic = (CircleFlowIndicator)window.findViewById(R.id.VFIndicator); 

	  
	  this.ImgClose = (ImageView)window.findViewById(R.id.ImgClose);
	  this.ImgClose.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {	
				dismiss();
			}		
	  });
	  
	  this.GoodsName = (TextView)window.findViewById(R.id.GoodsName);
	  this.GoodsDesc = (TextView)window.findViewById(R.id.GoodsDesc);
	  this.GoodsStock = (TextView)window.findViewById(R.id.GoodsStock);
	  this.GoodsPrice = (TextView)window.findViewById(R.id.GoodsPrice);
	  
	  this.add_card = (TextView)window.findViewById(R.id.add_card);
	  this.calculat_count_lay = (LinearLayout)window.findViewById(R.id.calculat_count_lay);
	  this.pop_minus = (ImageButton)window.findViewById(R.id.pop_minus);
	  this.pop_add = (ImageButton)window.findViewById(R.id.pop_add);
	  this.text_count = (EditText)window.findViewById(R.id.text_count1);
  }
  
  public void SetViewFlowImage(List<ScrollImage> imgItems){
	  viewFlow.setAdapter(new ScrollImageAdapter(CallerActivity,imgItems));  
			
	  // Requires a non-null list. Must run after the constructor, because it uses viewFlow and
	  // indic as bound there. The indicator is attached before the timer starts.
	  viewFlow.setmSideBuffer(imgItems.size());
	  viewFlow.setFlowIndicator(this.indic);
	  viewFlow.setTimeSpan(5500);
	  viewFlow.setSelection(3000*1);
	  viewFlow.startAutoFlowTimer();
  }
  
  /**
   * The text is filled first; for example, price "12.5" with unit "kg" shows "￥12.5/kg". If
   * typeEntitys is null or empty, neither cart control is touched. In the single-SKU branch a
   * non-numeric skuCount throws NumberFormatException after the text has been set.
   */
  public void SetGoodsInfo(final String merchantId,final String publishGoodsId,final String name,String desc,String stock,final String price,String unit,String skuCount,final List<ShopcardAdapter.typeEntity> typeEntitys,final View parentLayout,final MyBaseAdapter parentListViewAdapter){
	  this.GoodsName.setText(name);
	  this.GoodsDesc.setText(desc);
	  this.GoodsStock.setText("库存量："+stock);
	  this.GoodsPrice.setText("￥"+price+"/"+unit);
	  
	  if(typeEntitys != null && typeEntitys.size() > 0){
		// Only the first SKU's id is used, and only the single-SKU branch needs it.
		final String skuid = typeEntitys.get(0).id;
		if(typeEntitys.size() == 1){
			this.add_card.setVisibility(View.GONE);
			this.calculat_count_lay.setVisibility(View.VISIBLE);
			
			// Sets the starting visibility and number from the quantity already in the cart.
			ShowSkuCount(Integer.parseInt(skuCount));
			this.pop_add.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		           // A field the user has cleared is left as it is. The new count is sent to the
		           // cart on every click.
		           int tc;
		           try {
		               tc = Integer.parseInt(text_count.getText().toString());
		           } catch (NumberFormatException e) {
		               return;
		           }
		           // For example, a field showing "2" displays 3 and sends "3" to the cart.
		           ++tc;
		           ShowSkuCount(tc);
		           GoodsFuns.EditShopcart(false,"",merchantId,publishGoodsId,skuid,tc+"",CallerActivity,parentLayout,parentListViewAdapter);
				}
			});
			this.pop_minus.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		           int tc;
		           try {
		               tc = Integer.parseInt(text_count.getText().toString());
		           } catch (NumberFormatException e) {
		               return;
		           }
		           // Decrements, then clamps at zero: "3" gives 2, and "0" stays 0 but is still
		           // sent to the cart.
		           tc = --tc < 0 ? 0 : tc;
		           ShowSkuCount(tc);
		           GoodsFuns.EditShopcart(false,"",merchantId,publishGoodsId,skuid,tc+"",CallerActivity,parentLayout,parentListViewAdapter);
				}
			});
		}else{
			this.add_card.setVisibility(View.VISIBLE);
			this.calculat_count_lay.setVisibility(View.GONE);
			// Several SKUs are chosen in PopForGoodsList, as the shop's own rows do.
			this.add_card.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A new popup is built on each click and receives the SKU list, name, goods
					// id, price and the caller's layout.
					new PopForGoodsList().showPop(price,typeEntitys,name,null,price,publishGoodsId,CallerActivity,parentLayout);
				}
			});
		}
	  }
  }
  
  private void ShowSkuCount(int count){
  	// The plus button is never hidden, so from zero only an increment is possible.
  	if(count <= 0){
  		pop_minus.setVisibility(View.INVISIBLE);
  		text_count.setVisibility(View.INVISIBLE);
  		// keep the hidden count in sync so the next increment starts from zero
  		text_count.setText("0");
  		// An alpha byte of 00 makes the background fully transparent while the count is hidden.
  		calculat_count_lay.setBackgroundColor(0x00ffffff);
  	}else{
  		pop_minus.setVisibility(View.VISIBLE);
  		text_count.setVisibility(View.VISIBLE);
  		text_count.setText(String.valueOf(count));
  		calculat_count_lay.setBackgroundResource(R.drawable.but_shop4);
  	}
  }
  
  public void dismiss(){
	  ad.dismiss();
  }
}
