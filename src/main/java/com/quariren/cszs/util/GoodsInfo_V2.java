/*
 * Turns a JSON array of goods or shop records into a two-level LinkedHashMap grouped by stpn and
 * then tpn, and answers list and tab queries over it. Each initListview* entry point hands the
 * array to one initData* parser for a particular record shape. Every parser clears gdMap, builds
 * one field map per record, and appends it to the list for its stpn/tpn pair, so groups and
 * entries keep their first-seen order. getTopTitle, getLeftTitle and getEntityByIdn then read
 * gdMap, so a load must come before them, and they reflect only the most recent load.
 */
package com.quariren.cszs.util;

import android.view.View;
import android.widget.ListView;

import com.quariren.cszs.shop.PurchaseGoodsOnFragment;
import com.quariren.cszs.shopingcard.ShopcardAdapter;
import com.zj.foot_city.view.PagerSlidingTabStrip_new;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold state: gdMap is replaced on each load, while allSecond and the query results
 * depend on what earlier calls left behind, so one instance should serve one screen's data at a
 * time.
 */
public class GoodsInfo_V2 {
	// first-level type name (stpn) -> second-level type name (tpn) -> list of goods entries
	Map<String ,Object> gdMap = new LinkedHashMap<String, Object>();
	/**
	 * Distinct tpn names in first-seen order. No method here clears it, so it keeps every name
	 * from every load made through this instance.
	 */
	List<String> allSecond=new ArrayList<String>();
	  ListView leftlistview,rightlistview;
	  PagerSlidingTabStrip_new tabs;
	  
	/**
	 * Uses initData, the parser that fills both SKU list forms and the "state" field. Note that
	 * initListview(JSONArray) further down goes to initData1 instead.
	 */
	public void initListview(View v,JSONArray product_obj){
		initData(product_obj);
	}
	
	public void initListview2(JSONArray product_obj){
		initData2(product_obj);
	}
	public void initListview3(JSONArray product_obj){
		initData3(product_obj);
	}
	public void initListview4(JSONArray product_obj){
		initData4(product_obj);
	}
	public void initListview5(JSONArray product_obj){
		initData5(product_obj);
	}
	public void initListview6(JSONArray product_obj){
		initData6(product_obj);
	}
	public void initListview7(JSONArray product_obj){
		initData7(product_obj);
	}
	/**
	 * Same method name as the two-argument overload above, but it parses with initData1, whose
	 * entries use the "icon"/"name"/"skuid" keys rather than "gpurl"/"gdn".
	 */
	public void initListview(JSONArray product_obj){
		initData1(product_obj);
	}
	public void initListview8(JSONArray product_obj){
		initData8(product_obj);
	}
	
	/**
	 * Builds the tab titles: "全部" first, then each stpn in insertion order. For stpn keys A and B
	 * the result is ["全部", "A", "B"]; with an empty gdMap it is just ["全部"].
	 */
	public String[] getTopTitle(){
		Set<String> key = gdMap.keySet();
		// One extra slot for the leading "全部" entry, which is why the loop index starts at 1.
		String[] top = new String[key.size() + 1];
		top[0] = "全部";
		int index = 1;
		for (String stpn : key) {
			top[index] = stpn;
			index++;
		}
		return top;
	}
	
	/**
	 * Returns one {name, index} row per tpn, where index is the offset of that group's first entry
	 * in the list getEntityByIdn returns for the same idn. Both methods walk the same
	 * LinkedHashMap in the same order, which is what keeps the offsets aligned.
	 */
	public List<Map<String, String>> getLeftTitle(String idn){
		List<Map<String, String>> leftData = new ArrayList<Map<String, String>>();
		// An existing stpn is matched first, so a stpn literally named "全部" would take this branch
		// instead of the all-groups branch below.
		Object tMap = gdMap.get(idn);
		if (tMap != null) {
			Set<String> key = ((Map<String, Object>)tMap).keySet();
			String[] top = new String[key.size()];
			int index = 0;
			for (String tpn : key) {
				Map<String, String> tm = new  LinkedHashMap<String, String>();
				tm.put("name", tpn);
				// The offset is stored as a string. With groups x holding 3 entries and y holding
				// 2, the rows are {x, "0"} and {y, "3"}.
				tm.put("index",index+"");
				List<Map<String, Object>> tlist = (List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(idn)).get(tpn);
				// Each group's size is added after its row is written, so the next row's index is
				// the running total of all earlier groups.
				index+=tlist.size();
				leftData.add(tm);
			}
		}else{
			// For "全部", every stpn's groups are flattened in order and the offset keeps running
			// across stpn boundaries. Any other unknown idn returns an empty list.
			if (idn.equals("全部")) {
				int index = 0;
				for (String stpn : gdMap.keySet()) {
					for (String tpn : ((Map<String, Object>)gdMap.get(stpn)).keySet()) {
						List<Map<String, Object>> tlist = (List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(stpn)).get(tpn);
						Map<String, String> tm = new  LinkedHashMap<String, String>();
						tm.put("name", tpn);
						tm.put("index",index+"");
						index+=tlist.size();
						leftData.add(tm);
					}
				}
			}
		}
		return leftData;
	}
	
	/**
	 * Flattens the entries for one stpn, or for all of them with "全部", in the same order
	 * getLeftTitle uses for its offsets. The returned list holds the same map objects that gdMap
	 * holds, not copies.
	 */
	public List<Map<String, Object>> getEntityByIdn(String sidn){
		List<Map<String, Object>> reList = new ArrayList<Map<String,Object>>();
		if (sidn.equals("全部")) {
			for (String stpn : gdMap.keySet()) {
				for (String tpn : ((Map<String, Object>)gdMap.get(stpn)).keySet()) {
					List<Map<String, Object>> tlist = (List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(stpn)).get(tpn);
					if (tlist.size()>0) {
						// Writes a header label into the first entry of each group, such as "x(3)"
						// for a group x of three entries. This changes the stored map, so the
						// label stays and is overwritten with the current size on later calls.
						tlist.get(0).put("count", tpn+"("+tlist.size()+")");
					}
					// An empty group adds nothing and takes no header.
					reList.addAll(tlist); 
				}
			}
		}else{
			// Reached for any idn other than "全部"; gdMap.get(sidn) is cast and iterated directly,
			// so sidn is expected to be one of the titles from getTopTitle.
			for (String tpn : ((Map<String, Object>)gdMap.get(sidn)).keySet()) {
				List<Map<String, Object>> tlist = (List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(sidn)).get(tpn);
				if (tlist.size()>0) {
					tlist.get(0).put("count", tpn+"("+tlist.size()+")");
				}
				reList.addAll(tlist); 
			}
		}
		return reList;
	}
	
	
	/**
	 * Parses records into entries keyed "id", "icon", "name", "skuid", "skun", "cp", "pp" and
	 * "state", with ats fixed to "1". Any missing required field throws JSONException, which ends
	 * the whole load at that record while earlier records stay grouped.
	 */
	private void initData1(JSONArray shop_product){
		try {
			// Clearing first makes each load replace the previous grouping rather than merge into
			// it.
			gdMap.clear();
			for (int i = 0; i < shop_product.length(); i++) {
				Map<String, Object> tm = new LinkedHashMap<String, Object>();
				String stpn =   shop_product.getJSONObject(i).getString("stpn");
				String tpn = shop_product.getJSONObject(i).getString("tpn");
				JSONObject obj = shop_product.getJSONObject(i);
				tm.put("id",obj.getString("gdid"));
				tm.put("icon", obj.getString("gpurl"));
				tm.put("name",obj.getString("gdn"));
				tm.put("skuid",obj.getString("skuid"));
				tm.put("skun", obj.getString("spec"));  //规格
				tm.put("ats", "1");
				// Display price: cp "12.5" with unit "kg" becomes "￥12.5/kg". A missing cp or unit
				// ends the load here.
				tm.put("cp", "￥"+obj.getString("cp")+"/"+obj.getString("unit"));
				// Sales volume is optional: if svol is absent the exception is swallowed and
				// "sovl" is simply not put.
				try {
					tm.put("sovl", "月销量:"+shop_product.getJSONObject(i).get("svol"));
				} catch (Exception e) {
				}
				tm.put("pp", "￥"+obj.getString("pp")+"/"+obj.getString("unit"));
				tm.put("state",obj.getString("state"));
				// Creates the stpn bucket and the tpn list on first sight, so the insertion order
				// of these LinkedHashMaps is the order in which the records first name each group.
				if (gdMap.get(stpn)==null) {
					gdMap.put(stpn, new LinkedHashMap<String, Object>());
				}
				if (((Map<String, Object>)gdMap.get(stpn)).get(tpn)==null) {
					((Map<String, Object>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				// A linear contains check keeps allSecond free of duplicates.
				if (!this.allSecond.contains(tpn)) {
					this.allSecond.add(tpn);
				}
				((List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(stpn)).get(tpn)).add(tm); 
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Parses goods records into "gpurl"/"gdn"/"spec" entries with ats left empty, plus a
	 * typeEntitys list of SKUs for the shopping-cart adapter.
	 */
	private void initData2(JSONArray shop_product){
		try {
			gdMap.clear();
			for (int i = 0; i < shop_product.length(); i++) {
				Map<String, Object> tm = new LinkedHashMap<String, Object>();
				String stpn =   shop_product.getJSONObject(i).getString("stpn");
				String tpn = shop_product.getJSONObject(i).getString("tpn");
				JSONObject obj = shop_product.getJSONObject(i);
				// Here get() keeps the JSON value as it arrives, such as a number or string,
				// instead of converting it with getString.
				tm.put("id", shop_product.getJSONObject(i).get("gdid"));
				tm.put("gpurl", shop_product.getJSONObject(i).get("gpurl"));
				tm.put("gdn", shop_product.getJSONObject(i).get("gdn"));
				tm.put("spec", shop_product.getJSONObject(i).get("spec"));
				tm.put("cp","￥"+shop_product.getJSONObject(i).get("cp")+"/"+shop_product.getJSONObject(i).getString("unit"));
				try {
					tm.put("sovl", "月销量:"+shop_product.getJSONObject(i).get("svol"));
				} catch (Exception e) {
				}
				tm.put("pp", "￥"+shop_product.getJSONObject(i).get("pp")+"/"+shop_product.getJSONObject(i).getString("unit"));
				tm.put("ats", "");
				// "ccp" holds the raw cp value next to the formatted "cp" display string.
				tm.put("ccp", shop_product.getJSONObject(i).get("cp"));
				 
				List<ShopcardAdapter.typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
				// Catching Exception here means a bad or missing _skulst keeps the SKUs parsed so
				// far and the record is still added. A stock that getInt cannot read as a number
				// stops the SKU loop at that element.
				try {
					JSONArray _skulst = shop_product.getJSONObject(i).getJSONArray("_skulst");
					for (int j = 0; j < _skulst.length(); j++) {
						ShopcardAdapter.typeEntity entity = new ShopcardAdapter.typeEntity();
						entity.id = _skulst.getJSONObject(j).getString("skuid");
						entity.cp = _skulst.getJSONObject(j).getString("cp");
						entity.mp = _skulst.getJSONObject(j).getString("mp");
						entity.name = _skulst.getJSONObject(j).getString("skun");
						entity.stock = _skulst.getJSONObject(j).getInt("stock");
						entity.unit = _skulst.getJSONObject(j).getString("unit");
						typeEntitys.add(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tm.put("typeEntitys", typeEntitys);
				
				if (gdMap.get(stpn)==null) {
					gdMap.put(stpn, new LinkedHashMap<String, Object>());
				}
				if (((Map<String, Object>)gdMap.get(stpn)).get(tpn)==null) {
					((Map<String, Object>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				if (!this.allSecond.contains(tpn)) {
					this.allSecond.add(tpn);
				}
				((List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(stpn)).get(tpn)).add(tm); 
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Like initData2 but with ats "3", "spn", "atid", an optional "gdcre", and a "sublst" of
	 * bundled items. Sales volume is stored under "svol" here, not "sovl", so a reader of these
	 * entries must use that key.
	 */
	private void initData3(JSONArray shop_product){
		try {
			gdMap.clear();
			for (int i = 0; i < shop_product.length(); i++) {
				Map<String, Object> tm = new LinkedHashMap<String, Object>();
				String stpn =   shop_product.getJSONObject(i).getString("stpn");
				String tpn = shop_product.getJSONObject(i).getString("tpn");
				tm.put("id", shop_product.getJSONObject(i).get("gdid"));
				tm.put("gpurl", shop_product.getJSONObject(i).get("gpurl"));
				tm.put("gdn", shop_product.getJSONObject(i).get("gdn"));
				tm.put("spn", shop_product.getJSONObject(i).get("spn"));
				tm.put("atid", shop_product.getJSONObject(i).get("atid"));  //活动id
				tm.put("cp","￥"+shop_product.getJSONObject(i).getString("cp")+"/"+shop_product.getJSONObject(i).getString("unit"));
				try {
					tm.put("svol", "月销量:"+shop_product.getJSONObject(i).get("svol")); //月销量
				} catch (Exception e) {
				}
				try {
					tm.put("gdcre", shop_product.getJSONObject(i).get("gdcre"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				tm.put("pp", "￥"+shop_product.getJSONObject(i).getString("pp")+"/"+shop_product.getJSONObject(i).getString("unit"));
				tm.put("ats", "3");
				tm.put("ccp", shop_product.getJSONObject(i).get("cp"));
				List<Map<String, String>> sublst = new ArrayList<Map<String,String>>();
				// Unlike _skulst, _sublst is outside any inner try, so a record without it ends
				// the whole load.
				JSONArray _sublst = shop_product.getJSONObject(i).getJSONArray("_sublst");
				for (int j = 0; j < _sublst.length(); j++) {
					Map<String, String> sub = new HashMap<String, String>();
					// Each sub-item maps bgdid to "id" and keeps bgdn and qut as strings.
					sub.put("id", _sublst.getJSONObject(j).getString("bgdid"));
					sub.put("bgdn", _sublst.getJSONObject(j).getString("bgdn"));
					sub.put("qut", _sublst.getJSONObject(j).getString("qut"));
					sublst.add(sub);
				}
				tm.put("sublst", sublst);
				List<ShopcardAdapter.typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
				try {
					JSONArray _skulst = shop_product.getJSONObject(i).getJSONArray("_skulst");
					for (int j = 0; j < _skulst.length(); j++) {
						ShopcardAdapter.typeEntity entity = new ShopcardAdapter.typeEntity();
						entity.id = _skulst.getJSONObject(j).getString("skuid");
						entity.cp = _skulst.getJSONObject(j).getString("cp");
						entity.mp = _skulst.getJSONObject(j).getString("mp");
						entity.name = _skulst.getJSONObject(j).getString("skun");
						entity.stock = _skulst.getJSONObject(j).getInt("stock");
						entity.unit = _skulst.getJSONObject(j).getString("unit");
						typeEntitys.add(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tm.put("typeEntitys", typeEntitys);
				
				if (gdMap.get(stpn)==null) {
					gdMap.put(stpn, new LinkedHashMap<String, Object>());
				}
				if (((Map<String, Object>)gdMap.get(stpn)).get(tpn)==null) {
					((Map<String, Object>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				if (!this.allSecond.contains(tpn)) {
					this.allSecond.add(tpn);
				}
				((List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(stpn)).get(tpn)).add(tm); 
			}
		} catch (JSONException e) {
		}
	} 
	
	/**
	 * Parses shop records rather than goods: id from spid, icon from apurl, and a "list" of names
	 * taken from _plst, with ats set to "4".
	 */
	private void initData4(JSONArray shop_product){
		try {
			gdMap.clear();
			for (int i = 0; i < shop_product.length(); i++) {
				Map<String, Object> tm = new LinkedHashMap<String, Object>();
				String stpn =   shop_product.getJSONObject(i).getString("stpn");
				String tpn = shop_product.getJSONObject(i).getString("tpn");
				JSONObject obj = shop_product.getJSONObject(i);
				// "status" is optional and is skipped silently when absent.
				try {
					tm.put("status", shop_product.getJSONObject(i).getString("status"));
				} catch (Exception e) {
				}
				
				try {
					tm.put("ats","4");
				} catch (Exception e) {
				}
				
				tm.put("id", obj.getString("spid"));
				tm.put("icon", obj.getString("apurl"));
				tm.put("name", obj.getString("spn"));
				// Distance value and unit are joined with no separator, for example "1.2" and "km"
				// give "1.2km".
				tm.put("distance", obj.getString("spdis")+obj.getString("spdisu"));
				tm.put("spcre", obj.getString("spcre"));
				// devmny is shown as a price with the ￥ prefix and no unit.
				tm.put("qs_amount", "￥"+obj.getString("devmny"));
				// _plst is required; a record without it ends the whole load.
				JSONArray tarray = obj.getJSONArray("_plst");
				List<Map<String, String>> tlist = new ArrayList<Map<String,String>>();
				for (int j = 0; j < tarray.length(); j++) {
					Map<String, String> ttm = new HashMap<String, String>();
					ttm.put("name", tarray.getJSONObject(j).getString("pn"));
					tlist.add(ttm);
				}
				tm.put("list", tlist);
				if (gdMap.get(stpn)==null) {
					gdMap.put(stpn, new LinkedHashMap<String, Object>());
				}
				if (((Map<String, Object>)gdMap.get(stpn)).get(tpn)==null) {
					((Map<String, Object>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				if (!this.allSecond.contains(tpn)) {
					this.allSecond.add(tpn);
				}
				((List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(stpn)).get(tpn)).add(tm); 
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Like initData2, except that ats is copied from the record and "state" comes from the
	 * record's "st" through getString, so a record missing "st" ends the load.
	 */
	private void initData5(JSONArray shop_product){
		try {
			gdMap.clear();
			for (int i = 0; i < shop_product.length(); i++) {
				Map<String, Object> tm = new LinkedHashMap<String, Object>();
				String stpn =   shop_product.getJSONObject(i).getString("stpn");
				String tpn = shop_product.getJSONObject(i).getString("tpn");
				tm.put("id", shop_product.getJSONObject(i).get("gdid"));
				tm.put("gpurl", shop_product.getJSONObject(i).get("gpurl"));
				tm.put("gdn", shop_product.getJSONObject(i).get("gdn"));
				tm.put("spec", shop_product.getJSONObject(i).get("spec"));
				tm.put("cp", "￥"+shop_product.getJSONObject(i).get("cp")+"/"+shop_product.getJSONObject(i).getString("unit"));
				try {
					tm.put("sovl", "月销量:"+shop_product.getJSONObject(i).get("svol")); //月销量
				} catch (Exception e) {
				}
				tm.put("pp", "￥"+shop_product.getJSONObject(i).get("pp")+"/"+shop_product.getJSONObject(i).getString("unit"));
				tm.put("ats", shop_product.getJSONObject(i).get("ats"));
				tm.put("ccp", shop_product.getJSONObject(i).get("cp"));
				tm.put("state", shop_product.getJSONObject(i).getString("st"));
				List<ShopcardAdapter.typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
				try {
					JSONArray _skulst = shop_product.getJSONObject(i).getJSONArray("_skulst");
					for (int j = 0; j < _skulst.length(); j++) {
						ShopcardAdapter.typeEntity entity = new ShopcardAdapter.typeEntity();
						entity.id = _skulst.getJSONObject(j).getString("skuid");
						entity.cp = _skulst.getJSONObject(j).getString("cp");
						entity.mp = _skulst.getJSONObject(j).getString("mp");
						entity.name = _skulst.getJSONObject(j).getString("skun");
						entity.stock = _skulst.getJSONObject(j).getInt("stock");
						entity.unit = _skulst.getJSONObject(j).getString("unit");
						typeEntitys.add(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tm.put("typeEntitys", typeEntitys);
				
				if (gdMap.get(stpn)==null) {
					gdMap.put(stpn, new LinkedHashMap<String, Object>());
				}
				if (((Map<String, Object>)gdMap.get(stpn)).get(tpn)==null) {
					((Map<String, Object>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				if (!this.allSecond.contains(tpn)) {
					this.allSecond.add(tpn);
				}
				((List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(stpn)).get(tpn)).add(tm); 
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Builds SKUs as PurchaseGoodsOnFragment.typeEntity under "_skulst" instead of the cart
	 * adapter type. Here _skulst is parsed outside any inner try, so a record without it, or with
	 * a bad SKU element, ends the whole load.
	 */
	private void initData6(JSONArray shop_product){
		try {
			gdMap.clear();
			for (int i = 0; i < shop_product.length(); i++) {
				Map<String, Object> tm = new LinkedHashMap<String, Object>();
				String stpn =   shop_product.getJSONObject(i).getString("stpn");
				String tpn = shop_product.getJSONObject(i).getString("tpn");
				List<PurchaseGoodsOnFragment.typeEntity> typeEntitys = new ArrayList<PurchaseGoodsOnFragment.typeEntity>();
				JSONArray typearray = shop_product.getJSONObject(i).getJSONArray("_skulst");
				for (int k = 0; k < typearray.length(); k++) {
					PurchaseGoodsOnFragment.typeEntity entity = new PurchaseGoodsOnFragment.typeEntity();
					entity.id = typearray.getJSONObject(k).getString("skuid");
					entity.cp = typearray.getJSONObject(k).getString("cp");
					entity.mp = typearray.getJSONObject(k).getString("mp");
					entity.name = typearray.getJSONObject(k).getString("skun");
					entity.stock = typearray.getJSONObject(k).getInt("stock");
					entity.unit = typearray.getJSONObject(k).getString("unit");
					typeEntitys.add(entity);
				}
				tm.put("_skulst", typeEntitys);
				tm.put("id", shop_product.getJSONObject(i).get("gdid"));
				tm.put("gpurl", shop_product.getJSONObject(i).get("gpurl"));
				tm.put("gdn", shop_product.getJSONObject(i).get("gdn"));
				tm.put("spec", shop_product.getJSONObject(i).get("spec"));
				tm.put("cp",
						"￥" + shop_product.getJSONObject(i).get("cp") + "/"
								+ shop_product.getJSONObject(i).getString("unit"));
				try {
					tm.put("sovl", "月销量:"+shop_product.getJSONObject(i).get("svol"));
				} catch (Exception e) {
				}
				// The purchase price is optional here: on any failure "pp" is stored as an empty
				// string, so readers always find the key.
				try {
					tm.put("pp",
							"￥" + shop_product.getJSONObject(i).get("pp") + "/"
									+ shop_product.getJSONObject(i).getString("unit"));
				} catch (Exception e) {
					e.printStackTrace();
					tm.put("pp", "");
				} 

				if (gdMap.get(stpn)==null) {
					gdMap.put(stpn, new LinkedHashMap<String, Object>());
				}
				if (((Map<String, Object>)gdMap.get(stpn)).get(tpn)==null) {
					((Map<String, Object>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				if (!this.allSecond.contains(tpn)) {
					this.allSecond.add(tpn);
				}
				((List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(stpn)).get(tpn)).add(tm); 
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * The lightest shape: each entry carries only "name" from bgn and "id" from bgid, still
	 * grouped by stpn and tpn.
	 */
	private void initData8(JSONArray shop_product){
		try {
			gdMap.clear();
			for (int i = 0; i < shop_product.length(); i++) {
				Map<String, Object> tm = new LinkedHashMap<String, Object>();
				String stpn =   shop_product.getJSONObject(i).getString("stpn");
				String tpn = shop_product.getJSONObject(i).getString("tpn");
				tm.put("name", shop_product.getJSONObject(i).getString("bgn"));
				tm.put("id", shop_product.getJSONObject(i).getString("bgid"));
				if (gdMap.get(stpn)==null) {
					gdMap.put(stpn, new LinkedHashMap<String, Object>());
				}
				if (((Map<String, Object>)gdMap.get(stpn)).get(tpn)==null) {
					((Map<String, Object>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				if (!this.allSecond.contains(tpn)) {
					this.allSecond.add(tpn);
				}
				((List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(stpn)).get(tpn)).add(tm); 
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Same as initData2 plus a "curl" field taken from the record.
	 */
	private void initData7(JSONArray shop_product){
		try {
			gdMap.clear();
			for (int i = 0; i < shop_product.length(); i++) {
				Map<String, Object> tm = new LinkedHashMap<String, Object>();
				String stpn =   shop_product.getJSONObject(i).getString("stpn");
				String tpn = shop_product.getJSONObject(i).getString("tpn");
				tm.put("id", shop_product.getJSONObject(i).get("gdid"));
				tm.put("gpurl", shop_product.getJSONObject(i).get("gpurl"));
				tm.put("curl", shop_product.getJSONObject(i).get("curl"));
				tm.put("gdn", shop_product.getJSONObject(i).get("gdn"));
				tm.put("spec", shop_product.getJSONObject(i).get("spec"));
				tm.put("cp", "￥"+shop_product.getJSONObject(i).get("cp")+"/"+shop_product.getJSONObject(i).getString("unit"));
				try {
					tm.put("sovl", "月销量:"+shop_product.getJSONObject(i).get("svol")); //月销量
				} catch (Exception e) {
				}
				tm.put("pp", "￥"+shop_product.getJSONObject(i).get("pp")+"/"+shop_product.getJSONObject(i).getString("unit"));
				tm.put("ats", "");
				tm.put("ccp", shop_product.getJSONObject(i).get("cp"));
				
				List<ShopcardAdapter.typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
				try {
					JSONArray _skulst = shop_product.getJSONObject(i).getJSONArray("_skulst");
					for (int j = 0; j < _skulst.length(); j++) {
						ShopcardAdapter.typeEntity entity = new ShopcardAdapter.typeEntity();
						entity.id = _skulst.getJSONObject(j).getString("skuid");
						entity.cp = _skulst.getJSONObject(j).getString("cp");
						entity.mp = _skulst.getJSONObject(j).getString("mp");
						entity.name = _skulst.getJSONObject(j).getString("skun");
						entity.stock = _skulst.getJSONObject(j).getInt("stock");
						entity.unit = _skulst.getJSONObject(j).getString("unit");
						typeEntitys.add(entity);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tm.put("typeEntitys", typeEntitys);
				
				if (gdMap.get(stpn)==null) {
					gdMap.put(stpn, new LinkedHashMap<String, Object>());
				}
				if (((Map<String, Object>)gdMap.get(stpn)).get(tpn)==null) {
					((Map<String, Object>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				if (!this.allSecond.contains(tpn)) {
					this.allSecond.add(tpn);
				}
				((List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(stpn)).get(tpn)).add(tm); 
			}
		} catch (JSONException e) {
		}
	}
	
	/**
	 * Fullest goods parser: optional "atid", display and raw prices, ats copied from the record,
	 * and SKUs kept both as cart typeEntitys and as purchase-side entries.
	 */
	private void initData(JSONArray shop_product){
		try {
			gdMap.clear();
			for (int i = 0; i < shop_product.length(); i++) {
				Map<String, Object> tm = new LinkedHashMap<String, Object>();
				String stpn =   shop_product.getJSONObject(i).getString("stpn");
				String tpn = shop_product.getJSONObject(i).getString("tpn");
				// A record without atid simply lacks the key; the catch keeps the load going.
				try {
					tm.put("atid", shop_product.getJSONObject(i).get("atid"));
				} catch (Exception e) {
				}
				
				tm.put("id", shop_product.getJSONObject(i).get("gdid"));
				tm.put("gpurl", shop_product.getJSONObject(i).get("gpurl"));
				tm.put("gdn", shop_product.getJSONObject(i).get("gdn"));
				tm.put("spec", shop_product.getJSONObject(i).get("spec"));
				tm.put("cp",
						"￥" + shop_product.getJSONObject(i).get("cp") + "/"
								+ shop_product.getJSONObject(i).getString("unit"));
				try {
					tm.put("sovl", "月销量:"+shop_product.getJSONObject(i).get("svol"));
				} catch (Exception e) {
				}
				tm.put("pp",
						"￥" + shop_product.getJSONObject(i).get("pp") + "/"
								+ shop_product.getJSONObject(i).getString("unit"));
				tm.put("ats", shop_product.getJSONObject(i).get("ats"));
				tm.put("ccp", shop_product.getJSONObject(i).get("cp"));
				
				List<ShopcardAdapter.typeEntity> typeEntitys = new ArrayList<ShopcardAdapter.typeEntity>();
				// The same SKUs as PurchaseGoodsOnFragment.typeEntity under "_skulst", with the shelf
				// state "st" under "state", for the edit dialogs of the two Managef* screens.
				List<PurchaseGoodsOnFragment.typeEntity> skus = new ArrayList<PurchaseGoodsOnFragment.typeEntity>();
				try {
					// One loop fills both lists, so they always hold the same SKUs in the same
					// order. A failure part-way leaves both cut at the same element.
					JSONArray _skulst = shop_product.getJSONObject(i).getJSONArray("_skulst");
					for (int j = 0; j < _skulst.length(); j++) {
						ShopcardAdapter.typeEntity entity = new ShopcardAdapter.typeEntity();
						entity.id = _skulst.getJSONObject(j).getString("skuid");
						entity.cp = _skulst.getJSONObject(j).getString("cp");
						entity.mp = _skulst.getJSONObject(j).getString("mp");
						entity.name = _skulst.getJSONObject(j).getString("skun");
						entity.stock = _skulst.getJSONObject(j).getInt("stock");
						entity.unit = _skulst.getJSONObject(j).getString("unit");
						typeEntitys.add(entity);
						PurchaseGoodsOnFragment.typeEntity sku = new PurchaseGoodsOnFragment.typeEntity();
						// pnum starts as the stock figure in text form, so a stock of 20 gives
						// pnum "20".
						sku.id = entity.id; sku.name = entity.name; sku.cp = entity.cp; sku.mp = entity.mp; sku.unit = entity.unit; sku.stock = entity.stock; sku.pnum = entity.stock + "";
						skus.add(sku);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tm.put("typeEntitys", typeEntitys);
				tm.put("_skulst", skus);
				// optString gives "" when "st" is missing, so unlike initData5 an absent state
				// does not end the load.
				tm.put("state", shop_product.getJSONObject(i).optString("st"));
				
				if (gdMap.get(stpn)==null) {
					gdMap.put(stpn, new LinkedHashMap<String, Object>());
				}
				if (((Map<String, Object>)gdMap.get(stpn)).get(tpn)==null) {
					((Map<String, Object>)gdMap.get(stpn)).put(tpn, new ArrayList<Map<String,Object>>());
				}
				if (!this.allSecond.contains(tpn)) {
					this.allSecond.add(tpn);
				}
				((List<Map<String, Object>>) ((Map<String, Object>)gdMap.get(stpn)).get(tpn)).add(tm); 
			}
		} catch (JSONException e) {
		}
	}
}
