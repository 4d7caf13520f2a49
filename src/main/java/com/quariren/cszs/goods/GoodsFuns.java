/*
 * Loads goods details and edits the shopping cart through DataUtil, showing results in dialogs and
 * list views. Two static maps, shared by both methods, cache the cart. EditShopcart replaces them
 * from each successful cart reply. ShowGoodsPopDetail reads the quantity for a product's first SKU
 * from them, so the detail dialog's count reflects the last cart update.
 */
package com.quariren.cszs.goods;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Toast;

import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.control.dialog.CenterDetailDialog;
import com.quariren.cszs.control.viewflow.ScrollImage;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shopingcard.ShopcardAdapter;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsInfo_bottom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsFuns {

	/**
	 * Cart quantity per SKU, keyed by skuid with qut values.
	 */
	public static Map<String, String> countMap = new HashMap<String, String>();
	/**
	 * Cart record per goods item, keyed by gdid with scid values.
	 */
	public static Map<String, String> scidMap = new HashMap<String, String>();
	
	/**
	 * 弹出窗体显示商品详情
	 * @param goodsId
	 * 商品ID
	 * @param activity
	 */
	public static void ShowGoodsPopDetail(final String goodsId,final Activity activity,final View parentLayout,final MyBaseAdapter parentListViewAdapter)
	{
		DataUtil dataUtil = new DataUtil();
		dataUtil.GetGoodsDetailPurchaseGoods(goodsId, new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				// The dialog created here is dismissed by processResp or fail.
				dialog = DialogUtil.showProgressDialog(activity, "", "正在加载...");
			}
			
			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(resp);
					// Any other result code, or a JSONException, closes the progress dialog
					// without opening details.
					if(obj.getInt("result") == 0){
						obj = obj.getJSONObject("data");
						JSONArray array = obj.getJSONArray("_rplst");
						List<ScrollImage> imgItems = new ArrayList<ScrollImage>();
						for (int i = 0; i < array.length(); i++) {
							JSONObject tobj = array.getJSONObject(i);
							ScrollImage img = new ScrollImage(tobj.getString("rpurl"));
							imgItems.add(img);
						}
						JSONObject _gdi = obj.getJSONObject("_gdi");
						final String spid = _gdi.getString("spid");
						final String goodsid = goodsId;
						final String goodsName = _gdi.getString("gdn");
						final String goodsDesc = _gdi.getString("desc");
						String stock = "0";
						String Cp = "";
						String unit = "";
						JSONArray skuArray = obj.getJSONArray("_skulst");
						List<ShopcardAdapter.typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
						for (int i = 0; i < skuArray.length(); i++) {
							ShopcardAdapter.typeEntity entity = new ShopcardAdapter.typeEntity();
							entity.id = skuArray.getJSONObject(i).getString("skuid");
							entity.cp = skuArray.getJSONObject(i).getString("cp");
							entity.mp = skuArray.getJSONObject(i).getString("mp");
							entity.name = skuArray.getJSONObject(i).getString("skun");
							entity.stock = skuArray.getJSONObject(i).getInt("stock");
							entity.unit = skuArray.getJSONObject(i).getString("unit");
							typeEntitys.add(entity);
							// stock, Cp and unit end up holding the last SKU's values; with two
							// SKUs, the second one's price and unit are shown.
							stock = entity.stock+"";
							Cp = entity.cp;
							unit = entity.unit;
						}
						
						// The count starts at the cached cart quantity of the first SKU, or 0 when
						// that SKU is not in the cart.
						String s = countMap.get(typeEntitys.get(0).id);
						if(s==null){
							s = "0";
						}
						final String count = s;
						// The images and goods fields are handed to a dialog that also gets the
						// caller's layout and adapter.
						CenterDetailDialog ad = new CenterDetailDialog(activity);
						ad.SetViewFlowImage(imgItems);
						ad.SetGoodsInfo(spid, goodsid, goodsName, goodsDesc, stock, Cp, unit, count, typeEntitys,parentLayout,parentListViewAdapter);
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, activity);		
	}
		
	
	public static void EditShopcart(final boolean showDialog,final String SeckSkuid,final String spid,final String pdid,final String skuid,final String qua,final Activity activity,final View layoutView,final MyBaseAdapter listviewAdapter)
	{
  	  DataUtil dataUtil = new DataUtil();
  	  dataUtil.EditShoppingCartV2(SeckSkuid,spid, pdid, skuid, qua,"1", new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				// The dialog exists only when showDialog is set, hence the null checks before
				// dismissing.
				if(showDialog)
					{
						dialog = DialogUtil.showProgressDialog(activity, "", "");
					}
			}
			
			@Override
			public void processResp(String resp) {
				if(dialog!=null)
					dialog.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(resp);
					if(obj.getInt("result") == 0){
						obj = obj.getJSONObject("data");
						// Refreshes the bottom bar with the reply's tolmny, tolqut and devmny
						// values.
						GoodsInfo_bottom.set(obj.getString("tolmny"), obj.getString("tolqut"), obj.getString("devmny"), activity, layoutView, true);
						JSONArray array = obj.getJSONArray("_gdlst");
						// Both caches are cleared before refilling, so they mirror exactly the
						// items in this reply.
						countMap.clear();
						scidMap.clear();
						for (int i = 0; i < array.length(); i++) {
							obj = array.getJSONObject(i);
							countMap.put(obj.getString("skuid"), obj.getString("qut"));
							scidMap.put(obj.getString("gdid"), obj.getString("scid"));
						}
						// Tells the caller's list to redraw against the updated maps.
						listviewAdapter.notifyDataSetChanged();
					}else{
						// On a non-zero result, the data field holds a message that is toasted.
						Toast.makeText(activity, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}
			
			@Override
			public void fail() {
				if(dialog!=null)
					dialog.dismiss();
			}
		}, activity);
	}
}
