/* Part of the backend stand-in: the calls of buying from suppliers (shops, cart, checkout, purchase orders). */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

/**
 * Suppliers (seed "suppliers", brand categories "superTypes") and their goods (seed
 * "supplierGoods", each with SKUs holding price cp, list price mp and stock; categories in two
 * levels from "merchantTypes" by the goods' tpid). The merchant's cart (list "cart": acc, scid,
 * gdid, skuid, qut) is one list for the PurchaseShoppingCart and ShoppingCart calls. Checkout groups
 * the lines by supplier: goods money, the best usable coupon of "supplierCoupons" (or the ones
 * named), postage unless the goods money reaches the supplier's freeAbove, and the supplier's
 * minimum order (devmny). Placing an order takes the stock, uses the coupons, empties those cart
 * lines and stores one order per supplier in "purchaseOrders"; pay type 1 pays from the balance at
 * once, 2 and 3 wait for the provider (Order/PayNotify). Order states: 1 unpaid, 2 paid, 3 shipped,
 * 4 received (to rate), 5 completed, 6 cancelled; an after-sales request is kept on its order
 * ("service", types from "problemTypes") and reviews go to the goods helper's "evaluations".
 * Follows are in "purchaseMarks" (acc with spid or gdid), the merchant's last brand search in
 * "searchKeys". Story and goods pages are served as /cktx/page/story_SPID and /cktx/page/goods_GDID.
 */
class PurchaseEndpoints {

	static final int PAGE = 10;
	static final String PAYTYPES = "1,2,3";
	static final String[] PAYNAMES = { "", "余额支付", "支付宝", "微信支付" };

	private final Store store;

	PurchaseEndpoints(Store store) {
		this.store = store;
	}

	void register(BackendServer s) {
		JSONObject pages = store.root.getJSONObject("pages");
		for (JSONObject sp : all("suppliers"))
			if (!sp.getString("story").isEmpty())
				pages.put("story_" + sp.getString("spid"), sp.getString("story"));
		for (JSONObject g : all("supplierGoods"))
			pages.put("goods_" + g.getString("gdid"), g.getString("detail"));

		// Brands and shops
		s.on("Type/GetSuperTypeList", r -> new JSONObject().fluentPut("_ulst", store.list("superTypes")));
		s.on("Purchase/GetKey", r -> {
			JSONObject k = store.find("searchKeys", "acc", acc(r));
			return new JSONObject().fluentPut("sewd", k == null ? "" : k.getString("sewd"));
		});
		s.on("Purchase/GetBrandList", this::brandList);
		s.on("Purchase/GetShopHead", r -> {
			JSONObject sp = supplier(r.str("spid"));
			return new JSONObject().fluentPut("hasmk", marked(r, "spid", sp.getString("spid")) ? "1" : "0")
					.fluentPut("lourl", r.url(sp.getString("lourl"))).fluentPut("bgurl", r.url(sp.getString("bgurl")))
					.fluentPut("spn", sp.getString("spn")).fluentPut("spcre", sp.getString("spcre"));
		});
		s.on("Purchase/HasMark", r -> mark(r, "spid", supplier(r.str("spid")).getString("spid")));
		s.on("Purchase/GetShopHomeV2", this::shopHome);
		s.on("Purchase/GetPromotionInfo", r -> new JSONObject().fluentPut("_adlst", supplier(r.str("spid")).getJSONArray("promotions")));
		s.on("Purchase/GetShopData", r -> {
			JSONObject sp = supplier(r.str("spid"));
			JSONObject d = new JSONObject();
			for (String k : new String[] { "spaddr", "mg", "tel", "intro", "rtu", "_eplst" })
				d.put(k, sp.get(k));
			return d;
		});
		s.on("Purchase/GetStoryUrl", r -> {
			JSONObject sp = supplier(r.str("spid"));
			return new JSONObject().fluentPut("url", sp.getString("story").isEmpty() ? "" : r.url("/cktx/page/story_" + sp.getString("spid")));
		});
		s.on("Type/GetTypeList4Merchant", this::typeTree);

		// Goods
		s.on("PurchaseGoods/GetGoodsDetail", this::goodsDetail);
		s.on("PurchaseGoods/HasMark", r -> mark(r, "gdid", goods(r.str("gdid")).getString("gdid")));

		// The cart
		s.on("PurchaseShoppingCart/GetShoppingCartInfo4Simple", r -> new JSONObject().fluentPut("_gdlst", simpleCart(r)));
		s.on("PurchaseShoppingCart/GetTotalMoney4Purchase", r -> totals(r, r.str("spid")));
		s.on("PurchaseShoppingCart/EditShoppingCartV2", this::setQuantity);
		s.on("ShoppingCart/AddShoppingCart", r -> {
			JSONObject[] gs = sku(r.str("skuid"));
			if (!gs[0].getString("gdid").equals(r.str("pdid")))
				throw new Refusal("商品规格不存在");
			int qua = count(r.str("qua"), 1);
			JSONObject line = cartLine(r, gs[1].getString("skuid"));
			addToCart(r.account, gs, (line == null ? 0 : line.getIntValue("qut")) + qua);
			return "";
		});
		s.on("PurchaseShoppingCart/GetShoppingCartInfo", this::cartInfo);
		s.on("ShoppingCart/EditShoppingCart", r -> {
			JSONObject line = lineById(r, r.str("scid"));
			JSONObject[] gs = sku(r.str("skuid"));
			if (!gs[0].getString("gdid").equals(line.getString("gdid")))
				throw new Refusal("商品规格不存在");
			JSONObject other = cartLine(r, gs[1].getString("skuid"));
			if (other != null && other != line)
				throw new Refusal("购物车中已有该规格");
			int qua = count(r.str("qua"), 1);
			checkStock(gs, qua);
			line.put("skuid", gs[1].getString("skuid"));
			line.put("qut", qua);
			return "";
		});
		s.on("ShoppingCart/DelShoppingCart", r -> {
			List<JSONObject> lines = new ArrayList<>();
			for (String scid : r.str("scids").split(","))
				lines.add(lineById(r, scid.trim()));
			store.list("cart").removeAll(lines);
			return "";
		});
		s.on("ShoppingCart/AddShoppingCart4Order", r -> {
			JSONObject o = order(r.account, r.str("odcode"));
			List<JSONObject[]> skus = new ArrayList<>();
			for (Object io : o.getJSONArray("_gdlst"))
				skus.add(sku(((JSONObject) io).getString("skuid")));
			for (int i = 0; i < skus.size(); i++) {
				JSONObject line = cartLine(r, skus.get(i)[1].getString("skuid"));
				int qut = o.getJSONArray("_gdlst").getJSONObject(i).getIntValue("qut");
				addToCart(r.account, skus.get(i), (line == null ? 0 : line.getIntValue("qut")) + qut);
			}
			return "";
		});

		// Checkout
		s.on("PurchaseShoppingCart/GetBalanceInfo", r -> {
			List<Group> groups = cartGroups(r, chosenCoupons(r.str("_cpidlst")));
			JSONArray list = new JSONArray();
			for (Group g : groups)
				list.add(g.json(r));
			return new JSONObject().fluentPut("upaytps", PAYTYPES).fluentPut("paytp", payType(r.str("paytp")))
					.fluentPut("scids", r.str("scids")).fluentPut("_mgdlst", list).fluentPut("_adi", address(r, r.str("adid"), false));
		});
		s.on("PurchaseShoppingCart/GetBalanceInfo4SingleBuy", r -> {
			Group g = singleGroup(r);
			JSONObject mg = g.json(r);
			return new JSONObject().fluentPut("upaytps", PAYTYPES).fluentPut("paytp", payType(r.str("paytp")))
					.fluentPut("_mgdi", mg).fluentPut("_cplst", mg.get("_cplst")).fluentPut("_gflst", mg.get("_gflst"))
					.fluentPut("_adi", address(r, r.str("adid"), false));
		});
		s.on("SpPurchaseOrder/CreateOrder4ShoppingCart", r -> {
			JSONArray mg = parseArray(r.str("_mgdlst"));
			Map<String, String> coupons = new LinkedHashMap<>();
			Map<String, JSONObject> notes = new LinkedHashMap<>();
			for (Object o : mg) {
				JSONObject j = (JSONObject) o;
				coupons.put(j.getString("spid"), j.getString("cpids") == null ? "" : j.getString("cpids"));
				notes.put(j.getString("spid"), j);
			}
			List<String> codes = place(r, cartGroups(r, coupons), notes);
			JSONObject out = payParams(r.str("paytp"), codes);
			return out.fluentPut("odcds", String.join(",", codes));
		});
		s.on("SpPurchaseOrder/CreateOrder4SingleBuy", r -> {
			Group g = singleGroup(r);
			Map<String, JSONObject> notes = new LinkedHashMap<>();
			notes.put(g.spid(), r.json);
			List<String> codes = place(r, Arrays.asList(g), notes);
			return payParams(r.str("paytp"), codes).fluentPut("odcd", codes.get(0));
		});

		// Purchase orders
		s.on("SpPurchaseOrder/GetOrderList", this::orderList);
		s.on("SpPurchaseOrder/GetOrderList4Cnt", r -> {
			JSONObject c = new JSONObject();
			for (int t = 1; t <= 5; t++) {
				int n = 0;
				for (JSONObject o : mine("purchaseOrders", r.account))
					if (inTab(o, String.valueOf(t)))
						n++;
				c.put("cnt" + t, n);
			}
			return c;
		});
		s.on("SpPurchaseOrder/OrderDetail", r -> {
			JSONObject o = order(r.account, r.str("odcode"));
			JSONObject sp = supplier(o.getString("spid"));
			JSONObject odi = new JSONObject().fluentPut("spn", sp.getString("spn")).fluentPut("odcode", o.getString("odid"))
					.fluentPut("odtm", o.getString("odt")).fluentPut("arvtime", o.getString("arvtime"))
					.fluentPut("paytpn", PAYNAMES[o.getIntValue("paytp")]).fluentPut("cpmny", m(o.getDoubleValue("cpmny")))
					.fluentPut("invhed", o.getString("invhed")).fluentPut("remark", o.getString("remark"))
					.fluentPut("postage", m(o.getDoubleValue("postage"))).fluentPut("gdtol", o.getString("gdtol"))
					.fluentPut("paymny", m(o.getDoubleValue("paym"))).fluentPut("opsts", opsts(o))
					.fluentPut("distel", o.getString("distel")).fluentPut("sptel", sp.getString("tel")).fluentPut("state", o.getString("state"));
			JSONArray gifts = new JSONArray();
			for (Object gf : o.getJSONArray("gifts"))
				gifts.add(new JSONObject().fluentPut("gfmsg", gf));
			return new JSONObject().fluentPut("_adi", o.getJSONObject("_adi")).fluentPut("_odi", odi)
					.fluentPut("_gdlst", orderGoods(r, o)).fluentPut("_gflst", gifts);
		});
		s.on("Order/OrderPay", r -> {
			JSONObject o = order(r.account, r.str("odcode"));
			if (!"1".equals(o.getString("state")))
				throw new Refusal("订单不是待付款状态");
			store.awaiting.put(o.getString("odid"), paid(o, "2"));
			return payParams("2", Arrays.asList(o.getString("odid")));
		});
		s.on("Order/ConfirmReceipt", r -> {
			JSONObject o = order(r.account, r.str("odcode"));
			if (!"3".equals(o.getString("state")))
				throw new Refusal("订单当前不能签收");
			o.put("state", "4");
			return "";
		});
		s.on("Order/GetProblemTypeList", r -> store.list("problemTypes"));
		s.on("Order/ApplyCustomer", r -> {
			JSONObject o = order(r.account, r.need("odid", "订单编号不能为空"));
			if (!"4".equals(o.getString("state")) && !"5".equals(o.getString("state")))
				throw new Refusal("订单当前不能申请售后");
			if (o.get("service") != null)
				throw new Refusal("该订单已申请售后");
			JSONObject type = store.find("problemTypes", "pmtpid", r.str("pmtp"));
			if (type == null)
				throw new Refusal("请选择问题类型");
			o.put("service", new JSONObject().fluentPut("pmtp", type.getString("pmtpid")).fluentPut("pmtpn", type.getString("pmtpn"))
					.fluentPut("pmdesp", r.str("pmdesp")).fluentPut("time", Store.now()));
			return "";
		});
		s.on("Order/ApplyEvaluate", this::evaluate);
	}

	/** BrandOrder/CancelOrder on a purchase order (OrderEndpoints hands on the codes that are not sales orders). */
	static Object cancelPurchaseOrder(Store store, JSONObject account, String odcode) throws Refusal {
		PurchaseEndpoints p = new PurchaseEndpoints(store);
		JSONObject o = p.order(account, odcode);
		if (!"1".equals(o.getString("state")))
			throw new Refusal("订单当前不能取消");
		for (Object io : o.getJSONArray("_gdlst")) {
			JSONObject item = (JSONObject) io;
			JSONObject[] gs = p.sku(item.getString("skuid"));
			gs[1].put("stock", gs[1].getIntValue("stock") + item.getIntValue("qut"));
		}
		for (String cid : o.getString("cpids").split(","))
			if (store.find("supplierCoupons", "cid", cid) != null)
				store.find("supplierCoupons", "cid", cid).put("used", false);
		o.put("state", "6");
		return "";
	}

	// ---- brands, shops, goods

	private Object brandList(Request r) throws Refusal {
		String tpid = r.str("tpid"), sewd = r.str("sewd").trim();
		if (!sewd.isEmpty()) {
			JSONObject k = store.find("searchKeys", "acc", acc(r));
			if (k == null)
				store.list("searchKeys").add(k = new JSONObject().fluentPut("acc", acc(r)));
			k.put("sewd", sewd);
		}
		List<JSONObject> hits = new ArrayList<>();
		for (JSONObject sp : all("suppliers"))
			if ((tpid.isEmpty() || tpid.equals(sp.getString("tpid"))) && (sewd.isEmpty() || sells(sp, sewd)))
				hits.add(sp);
		JSONArray list = new JSONArray();
		for (JSONObject sp : r.page(hits, size(r.str("psize"), 15)))
			list.add(new JSONObject().fluentPut("brid", sp.getString("spid")).fluentPut("brn", sp.getString("spn"))
					.fluentPut("bpurl", r.url(sp.getString("bpurl"))).fluentPut("brtp", sp.getString("sptp"))
					.fluentPut("curl", r.url(sp.getString("curl"))).fluentPut("status", sp.getString("status")));
		return new JSONObject().fluentPut("_brlst", list);
	}

	private boolean sells(JSONObject sp, String word) {
		if (sp.getString("spn").contains(word))
			return true;
		for (JSONObject g : all("supplierGoods"))
			if (g.getString("spid").equals(sp.getString("spid")) && g.getString("gdn").contains(word))
				return true;
		return false;
	}

	/** A supplier's goods in category order, ten a page, with its ads on request (hasad 1). */
	private Object shopHome(Request r) throws Refusal {
		JSONObject sp = supplier(r.str("spid"));
		String sewd = r.str("sewd").trim();
		List<JSONObject> goods = new ArrayList<>();
		for (JSONObject t : subTypes())
			for (JSONObject g : all("supplierGoods"))
				if (g.getString("spid").equals(sp.getString("spid")) && g.getString("tpid").equals(t.getString("tpid"))
						&& g.getString("gdn").contains(sewd))
					goods.add(g);
		JSONArray list = new JSONArray();
		for (JSONObject g : r.page(goods, PAGE)) {
			JSONObject first = g.getJSONArray("_skulst").getJSONObject(0);
			String[] names = typeNames(g.getString("tpid"));
			list.add(new JSONObject().fluentPut("stpn", names[0]).fluentPut("tpn", names[1]).fluentPut("gdid", g.getString("gdid"))
					.fluentPut("gpurl", r.url(g.getString("gpurl"))).fluentPut("curl", r.url(g.getString("curl")))
					.fluentPut("gdn", g.getString("gdn")).fluentPut("spec", g.getString("spec")).fluentPut("cp", m(first.getDoubleValue("cp")))
					.fluentPut("pp", m(first.getDoubleValue("mp"))).fluentPut("unit", first.getString("unit"))
					.fluentPut("svol", g.getString("svol")).fluentPut("_skulst", skus(g)));
		}
		JSONObject out = new JSONObject().fluentPut("_gdlst", list);
		if ("1".equals(r.str("hasad"))) {
			JSONArray ads = new JSONArray();
			for (Object o : sp.getJSONArray("ads")) {
				JSONObject a = (JSONObject) ((JSONObject) o).clone();
				ads.add(a.fluentPut("adp", r.url(a.getString("adp"))));
			}
			out.put("_adlst", ads);
		}
		return out;
	}

	private Object typeTree(Request r) throws Refusal {
		String spid = r.str("spid");
		if (!spid.isEmpty())
			supplier(spid);
		JSONArray tree = new JSONArray();
		for (JSONObject t : all("merchantTypes")) {
			JSONArray children = new JSONArray();
			for (Object c : t.getJSONArray("_stplst")) {
				String tpid = ((JSONObject) c).getString("tpid");
				for (JSONObject g : all("supplierGoods"))
					if (g.getString("tpid").equals(tpid) && (spid.isEmpty() || g.getString("spid").equals(spid))) {
						children.add(c);
						break;
					}
			}
			tree.add(new JSONObject().fluentPut("tpid", t.getString("tpid")).fluentPut("tpn", t.getString("tpn")).fluentPut("_stplst", children));
		}
		return new JSONObject().fluentPut("_tplst", tree);
	}

	private Object goodsDetail(Request r) throws Refusal {
		JSONObject g = goods(r.str("gdid"));
		JSONObject sp = supplier(g.getString("spid"));
		JSONArray pics = new JSONArray();
		for (Object p : g.getJSONArray("pics"))
			pics.add(new JSONObject().fluentPut("rpurl", r.url((String) p)));
		JSONObject gdi = new JSONObject().fluentPut("gdid", g.getString("gdid")).fluentPut("spid", sp.getString("spid"))
				.fluentPut("gdn", g.getString("gdn")).fluentPut("desc", sp.getString("spn") + " " + g.getString("spec"))
				.fluentPut("svol", g.getString("svol")).fluentPut("hasmk", marked(r, "gdid", g.getString("gdid")) ? "1" : "0")
				.fluentPut("sptel", sp.getString("tel")).fluentPut("at", g.getString("at")).fluentPut("gpurl", r.url(g.getString("gpurl")))
				.fluentPut("despu", r.url("/cktx/page/goods_" + g.getString("gdid")));
		return new JSONObject().fluentPut("_rplst", pics).fluentPut("_skulst", skus(g)).fluentPut("_gdi", gdi);
	}

	private Object mark(Request r, String key, String id) {
		JSONObject found = null;
		for (JSONObject mk : mine("purchaseMarks", r.account))
			if (id.equals(mk.getString(key)))
				found = mk;
		if ("1".equals(r.str("hasmk")) && found == null)
			store.list("purchaseMarks").add(new JSONObject().fluentPut("acc", acc(r)).fluentPut(key, id));
		else if (!"1".equals(r.str("hasmk")) && found != null)
			store.list("purchaseMarks").remove(found);
		return "";
	}

	private boolean marked(Request r, String key, String id) {
		for (JSONObject mk : mine("purchaseMarks", r.account))
			if (id.equals(mk.getString(key)))
				return true;
		return false;
	}

	// ---- the cart

	private JSONArray simpleCart(Request r) {
		JSONArray list = new JSONArray();
		for (JSONObject line : mine("cart", r.account))
			list.add(new JSONObject().fluentPut("skuid", line.getString("skuid")).fluentPut("qut", line.getString("qut"))
					.fluentPut("gdid", line.getString("gdid")).fluentPut("scid", line.getString("scid")));
		return list;
	}

	/** The cart's money and count for one supplier (all of the cart when spid is empty) and its minimum order. */
	private JSONObject totals(Request r, String spid) throws Refusal {
		double money = 0;
		int qty = 0;
		for (JSONObject line : mine("cart", r.account)) {
			JSONObject[] gs = sku(line.getString("skuid"));
			if (spid.isEmpty() || spid.equals(gs[0].getString("spid"))) {
				money += gs[1].getDoubleValue("cp") * line.getIntValue("qut");
				qty += line.getIntValue("qut");
			}
		}
		String devmny = spid.isEmpty() ? "0" : supplier(spid).getString("devmny");
		return new JSONObject().fluentPut("tolmny", m(money)).fluentPut("tolqut", String.valueOf(qty)).fluentPut("devmny", devmny);
	}

	/** Sets a SKU's quantity in the cart (0 takes it out) and answers the shop's totals and the cart's counts. */
	private Object setQuantity(Request r) throws Refusal {
		String spid = r.need("spid", "店铺不存在");
		JSONObject[] gs = sku(r.str("skuid"));
		if (!gs[0].getString("gdid").equals(r.str("pdid")) || !gs[0].getString("spid").equals(spid))
			throw new Refusal("商品规格不存在");
		int qua = count(r.str("qua"), 0);
		JSONObject line = cartLine(r, gs[1].getString("skuid"));
		if (qua == 0) {
			if (line != null)
				store.list("cart").remove(line);
		} else {
			addToCart(r.account, gs, qua);
		}
		return totals(r, spid).fluentPut("_gdlst", simpleCart(r));
	}

	/** Puts the SKU's line in the cart at the given quantity, within the stock of an open shop. */
	private void addToCart(JSONObject account, JSONObject[] gs, int qut) throws Refusal {
		JSONObject sp = supplier(gs[0].getString("spid"));
		if (!"1".equals(sp.getString("status")))
			throw new Refusal(sp.getString("spn") + "暂停营业");
		checkStock(gs, qut);
		JSONObject line = null;
		for (JSONObject l : mine("cart", account))
			if (l.getString("skuid").equals(gs[1].getString("skuid")))
				line = l;
		if (line == null)
			store.list("cart").add(line = new JSONObject().fluentPut("scid", store.newId()).fluentPut("acc", account.getString("acc"))
					.fluentPut("gdid", gs[0].getString("gdid")).fluentPut("skuid", gs[1].getString("skuid")));
		line.put("qut", qut);
	}

	private static void checkStock(JSONObject[] gs, int qut) throws Refusal {
		if (qut > gs[1].getIntValue("stock"))
			throw new Refusal(gs[0].getString("gdn") + "库存不足，仅剩" + gs[1].getIntValue("stock") + gs[1].getString("unit"));
	}

	private Object cartInfo(Request r) throws Refusal {
		Map<String, JSONArray> shops = new LinkedHashMap<>();
		for (JSONObject line : mine("cart", r.account)) {
			JSONObject[] gs = sku(line.getString("skuid"));
			JSONArray rows = shops.computeIfAbsent(gs[0].getString("spid"), k -> new JSONArray());
			rows.add(new JSONObject().fluentPut("scid", line.getString("scid")).fluentPut("gdid", gs[0].getString("gdid"))
					.fluentPut("gdn", gs[0].getString("gdn")).fluentPut("gpurl", r.url(gs[0].getString("gpurl")))
					.fluentPut("cp", m(gs[1].getDoubleValue("cp"))).fluentPut("pp", m(gs[1].getDoubleValue("mp")))
					.fluentPut("skuid", gs[1].getString("skuid")).fluentPut("ats", "0").fluentPut("qut", line.getString("qut"))
					.fluentPut("unit", gs[1].getString("unit")).fluentPut("desc", gs[1].getString("skun")).fluentPut("_skulst", skus(gs[0])));
		}
		JSONArray list = new JSONArray();
		for (Map.Entry<String, JSONArray> e : shops.entrySet()) {
			JSONObject sp = supplier(e.getKey());
			list.add(new JSONObject().fluentPut("spid", sp.getString("spid")).fluentPut("spn", sp.getString("spn"))
					.fluentPut("sptp", sp.getString("sptp")).fluentPut("_gdlst", e.getValue()));
		}
		return new JSONObject().fluentPut("_sclst", list);
	}

	// ---- checkout

	/** One supplier's part of a checkout: its lines, coupons, postage and total. */
	private class Group {
		final JSONObject supplier;
		final List<JSONObject[]> skus = new ArrayList<>();
		final List<Integer> quts = new ArrayList<>();
		final List<String> scids = new ArrayList<>();
		final List<JSONObject> usable = new ArrayList<>();
		final List<JSONObject> coupons = new ArrayList<>();
		double money, cpmny, postage;
		int qty;

		Group(JSONObject supplier) {
			this.supplier = supplier;
		}

		String spid() {
			return supplier.getString("spid");
		}

		void add(JSONObject[] gs, int qut, String scid) {
			skus.add(gs);
			quts.add(qut);
			scids.add(scid);
			money += gs[1].getDoubleValue("cp") * qut;
			qty += qut;
		}

		/** Works out coupons (the named ones, or the best usable one when none is named), postage and checks the minimum order. */
		Group settle(JSONObject account, String cpids) throws Refusal {
			if (!"1".equals(supplier.getString("status")))
				throw new Refusal(supplier.getString("spn") + "暂停营业");
			if (money < supplier.getDoubleValue("devmny"))
				throw new Refusal(supplier.getString("spn") + "满" + supplier.getString("devmny") + "元起送");
			String today = Store.now();
			for (JSONObject c : mine("supplierCoupons", account))
				if (c.getString("spid").equals(spid()) && !c.getBooleanValue("used") && c.getString("bt").compareTo(today) <= 0
						&& c.getString("et").compareTo(today) >= 0 && money >= c.getDoubleValue("cl"))
					usable.add(c);
			if (cpids == null || cpids.isEmpty()) {
				for (JSONObject c : usable)
					if (coupons.isEmpty() || c.getDoubleValue("den") > coupons.get(0).getDoubleValue("den")) {
						coupons.clear();
						coupons.add(c);
					}
			} else {
				for (String cid : cpids.split(",")) {
					JSONObject c = null;
					for (JSONObject u : usable)
						if (u.getString("cid").equals(cid))
							c = u;
					if (c == null)
						throw new Refusal("优惠券不可用");
					coupons.add(c);
				}
			}
			for (JSONObject c : coupons)
				cpmny += c.getDoubleValue("den");
			cpmny = Math.min(cpmny, money);
			postage = money >= supplier.getDoubleValue("freeAbove") ? 0 : supplier.getDoubleValue("postage");
			return this;
		}

		double total() {
			return Math.round((money - cpmny + postage) * 100) / 100.0;
		}

		String cpids() {
			List<String> ids = new ArrayList<>();
			for (JSONObject c : coupons)
				ids.add(c.getString("cid"));
			return String.join(",", ids);
		}

		JSONArray gifts() {
			JSONArray list = new JSONArray();
			for (Object o : supplier.getJSONArray("gifts"))
				if (money >= ((JSONObject) o).getDoubleValue("mny"))
					list.add(new JSONObject().fluentPut("gfmsg", ((JSONObject) o).getString("gfmsg")));
			return list;
		}

		JSONObject json(Request r) {
			JSONArray goods = new JSONArray();
			for (int i = 0; i < skus.size(); i++)
				goods.add(new JSONObject().fluentPut("gdn", skus.get(i)[0].getString("gdn")).fluentPut("desc", skus.get(i)[1].getString("skun"))
						.fluentPut("gpurl", r.url(skus.get(i)[0].getString("gpurl"))).fluentPut("skuid", skus.get(i)[1].getString("skuid"))
						.fluentPut("cp", m(skus.get(i)[1].getDoubleValue("cp"))).fluentPut("pp", m(skus.get(i)[1].getDoubleValue("mp")))
						.fluentPut("qut", String.valueOf(quts.get(i))).fluentPut("unit", skus.get(i)[1].getString("unit")));
			JSONArray cplst = new JSONArray();
			for (JSONObject c : usable)
				cplst.add(new JSONObject().fluentPut("cid", c.getString("cid")).fluentPut("cn", c.getString("cn")).fluentPut("cpsid", spid())
						.fluentPut("den", c.getIntValue("den")).fluentPut("cl", c.getIntValue("cl")).fluentPut("bt", c.getString("bt"))
						.fluentPut("et", c.getString("et")).fluentPut("cptp", c.getIntValue("cptp")).fluentPut("issed", coupons.contains(c) ? 1 : 0));
			return new JSONObject().fluentPut("spid", spid()).fluentPut("spn", supplier.getString("spn")).fluentPut("cpids", cpids())
					.fluentPut("gdtol", String.valueOf(qty)).fluentPut("_cplst", cplst).fluentPut("cpmny", m(cpmny))
					.fluentPut("tolmny", m(total())).fluentPut("postage", m(postage))
					.fluentPut("ptgdesc", "满" + supplier.getString("freeAbove") + "元包邮").fluentPut("_gdlst", goods).fluentPut("_gflst", gifts());
		}
	}

	/** The named cart lines grouped by supplier, in the order the lines come; coupons named per supplier. */
	private List<Group> cartGroups(Request r, Map<String, String> coupons) throws Refusal {
		Map<String, Group> groups = new LinkedHashMap<>();
		for (String scid : r.str("scids").split(",")) {
			if (scid.trim().isEmpty())
				continue;
			JSONObject line = lineById(r, scid.trim());
			JSONObject[] gs = sku(line.getString("skuid"));
			groups.computeIfAbsent(gs[0].getString("spid"), k -> new Group(store.find("suppliers", "spid", k)))
					.add(gs, line.getIntValue("qut"), line.getString("scid"));
		}
		if (groups.isEmpty())
			throw new Refusal("请选择结算商品");
		for (Group g : groups.values())
			g.settle(r.account, coupons.get(g.spid()));
		return new ArrayList<>(groups.values());
	}

	private Group singleGroup(Request r) throws Refusal {
		JSONObject[] gs = sku(r.str("skuid"));
		int qut = count(r.str("qut"), 1);
		checkStock(gs, qut);
		Group g = new Group(supplier(gs[0].getString("spid")));
		g.add(gs, qut, null);
		return g.settle(r.account, r.str("cpids"));
	}

	private static Map<String, String> chosenCoupons(String cpidlst) throws Refusal {
		Map<String, String> chosen = new LinkedHashMap<>();
		for (Object o : parseArray(cpidlst))
			chosen.put(((JSONObject) o).getString("spid"), ((JSONObject) o).getString("cpids"));
		return chosen;
	}

	private static JSONArray parseArray(String s) throws Refusal {
		try {
			JSONArray a = s.trim().isEmpty() ? new JSONArray() : JSON.parseArray(s);
			return a == null ? new JSONArray() : a;
		} catch (Exception e) {
			throw new Refusal("参数错误");
		}
	}

	/**
	 * The delivery address: the one named, else the default (else the first) of the merchant's
	 * usable addresses (seed "addresses"; MemberAddress/GetAddressList's "_ulst"). Empty fields when there is none,
	 * unless one is required.
	 */
	private JSONObject address(Request r, String adid, boolean required) throws Refusal {
		JSONObject chosen = null;
		for (JSONObject a : mine("addresses", r.account))
			if (usableAddress(r.account, a) && (adid.isEmpty() ? chosen == null || "1".equals(a.getString("def")) : adid.equals(a.getString("aid"))))
				chosen = a;
		if (chosen == null && !adid.isEmpty())
			throw new Refusal("收货地址不存在");
		if (chosen == null && required)
			throw new Refusal("请选择收货地址");
		JSONObject adi = new JSONObject();
		for (String k : new String[] { "aid", "pes", "pho", "addr" })
			adi.put(k, chosen == null ? "" : chosen.getString(k));
		return adi;
	}

	/** An address can be delivered to when it lies in the merchant's city (as MemberAddress/GetAddressList sorts them). */
	private boolean usableAddress(JSONObject account, JSONObject a) {
		for (Object p : store.list("areas"))
			for (Object c : ((JSONObject) p).getJSONArray("_citylst")) {
				JSONObject city = (JSONObject) c;
				boolean here = city.getString("cityid").equals(a.getString("ac"));
				for (Object d : city.getJSONArray("_distlst"))
					here |= ((JSONObject) d).getString("distid").equals(a.getString("ac"));
				if (here)
					return city.getString("cityid").equals(account.getString("city"));
			}
		return false;
	}

	private static String payType(String paytp) {
		return Arrays.asList(PAYTYPES.split(",")).contains(paytp) ? paytp : "1";
	}

	/**
	 * Places one order per group: checks address, pay type and stock, pays from the balance (pay
	 * type 1) or leaves the orders waiting for the provider, then takes the stock, uses the coupons
	 * and removes the cart lines.
	 */
	private List<String> place(Request r, List<Group> groups, Map<String, JSONObject> notes) throws Refusal {
		JSONObject adi = address(r, r.str("adid"), true);
		String paytp = r.str("paytp");
		if (!Arrays.asList(PAYTYPES.split(",")).contains(paytp))
			throw new Refusal("请选择支付方式");
		double sum = 0;
		for (Group g : groups) {
			for (int i = 0; i < g.skus.size(); i++)
				checkStock(g.skus.get(i), g.quts.get(i));
			sum += g.total();
		}
		List<String> codes = new ArrayList<>();
		for (Group g : groups)
			codes.add("P" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date()) + store.newId());
		if ("1".equals(paytp))
			store.payFromBalance(r.account, Math.round(sum * 100) / 100.0, "采购订单" + String.join(",", codes));
		for (int n = 0; n < groups.size(); n++) {
			Group g = groups.get(n);
			JSONObject note = notes.get(g.spid()) == null ? new JSONObject() : notes.get(g.spid());
			JSONArray items = new JSONArray();
			for (int i = 0; i < g.skus.size(); i++) {
				JSONObject[] gs = g.skus.get(i);
				gs[1].put("stock", gs[1].getIntValue("stock") - g.quts.get(i));
				items.add(new JSONObject().fluentPut("gdid", gs[0].getString("gdid")).fluentPut("skuid", gs[1].getString("skuid"))
						.fluentPut("gdn", gs[0].getString("gdn")).fluentPut("desc", gs[1].getString("skun"))
						.fluentPut("gpurl", gs[0].getString("gpurl")).fluentPut("cp", gs[1].getDoubleValue("cp"))
						.fluentPut("pp", gs[1].getDoubleValue("mp")).fluentPut("unit", gs[1].getString("unit")).fluentPut("qut", g.quts.get(i)));
				if (g.scids.get(i) != null)
					store.list("cart").remove(lineById(r, g.scids.get(i)));
			}
			for (JSONObject c : g.coupons)
				c.put("used", true);
			JSONArray gifts = new JSONArray();
			for (Object gf : g.gifts())
				gifts.add(((JSONObject) gf).getString("gfmsg"));
			JSONObject o = new JSONObject().fluentPut("odid", codes.get(n)).fluentPut("acc", acc(r)).fluentPut("spid", g.spid())
					.fluentPut("odt", Store.now()).fluentPut("state", "1".equals(paytp) ? "2" : "1").fluentPut("paytp", paytp)
					.fluentPut("arvtime", str(note, "arvtime")).fluentPut("invhed", str(note, "invhed")).fluentPut("remark", str(note, "remark"))
					.fluentPut("cpids", g.cpids()).fluentPut("cpmny", g.cpmny).fluentPut("postage", g.postage).fluentPut("gdtol", g.qty)
					.fluentPut("tolm", Math.round(g.money * 100) / 100.0).fluentPut("paym", g.total()).fluentPut("distel", "")
					.fluentPut("_adi", new JSONObject().fluentPut("pes", adi.getString("pes")).fluentPut("pho", adi.getString("pho"))
							.fluentPut("addr", adi.getString("addr")))
					.fluentPut("_gdlst", items).fluentPut("gifts", gifts).fluentPut("service", null);
			store.list("purchaseOrders").add(o);
			if (!"1".equals(paytp))
				store.awaiting.put(codes.get(n), paid(o, paytp));
		}
		return codes;
	}

	private static String str(JSONObject j, String key) {
		return j.getString(key) == null ? "" : j.getString(key);
	}

	/** What a provider's payment does once paid: the unpaid order becomes paid. */
	private static Runnable paid(JSONObject order, String paytp) {
		return () -> {
			if ("1".equals(order.getString("state"))) {
				order.put("state", "2");
				order.put("paytp", paytp);
			}
		};
	}

	/** The provider's parameters: an Alipay order string, and WeChat's for pay type 3. */
	private JSONObject payParams(String paytp, List<String> codes) {
		double fee = 0;
		for (String code : codes)
			fee += store.find("purchaseOrders", "odid", code).getDoubleValue("paym");
		String all = String.join(",", codes);
		// The Alipay string here carries only the trade number, subject and fee, with no
		// signature. The Alipay app SDK's order string of this quoted form also needs the partner,
		// the seller and an RSA sign with its sign type, and Alipay refuses an order string
		// without them.
		JSONObject out = new JSONObject().fluentPut("ali_pm", "1".equals(paytp) ? ""
				: "out_trade_no=\"" + all + "\"&subject=\"采购订单\"&total_fee=\"" + m(fee) + "\"");
		// The WeChat fields use a fixed appid and partner id. The prepay id is built from the
		// first order code instead of being issued by WeChat's unified order call. The sign is the
		// MD5 of the codes and fee, not WeChat Pay's signature over the sorted parameters with the
		// merchant key, so WeChat would not accept these as a real payment request.
		if ("3".equals(paytp))
			out.put("wx_pm", new JSONObject().fluentPut("appid", "wx-standin").fluentPut("partid", "1000000").fluentPut("ppid", "wx" + codes.get(0))
					.fluentPut("nons", all).fluentPut("tsp", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("pag", "Sign=WXPay")
					.fluentPut("sign", AccountEndpoints.md5(all + m(fee))));
		return out;
	}

	// ---- orders

	/** Tabs: 1 all, 2 unpaid, 3 to receive (paid or shipped), 4 to rate, 5 completed. */
	private static boolean inTab(JSONObject o, String otp) {
		String st = o.getString("state");
		switch (otp) {
		case "2":
			return st.equals("1");
		case "3":
			return st.equals("2") || st.equals("3");
		case "4":
			return st.equals("4");
		case "5":
			return st.equals("5");
		default:
			return true;
		}
	}

	/** The actions an order offers: 1 cancel, 2 pay, 3 call the shop, 4 call delivery, 5 after-sales, 6 sign, 7 rate, 8 buy again, 9 call the platform (after-sales filed). */
	private static String opsts(JSONObject o) {
		String after = o.get("service") == null ? "5" : "9";
		switch (o.getString("state")) {
		case "1":
			return "1,2";
		case "2":
			return "3,9";
		case "3":
			return "6,4,3";
		case "4":
			return "7," + after + ",8";
		case "5":
			return after + ",8";
		default:
			return "8";
		}
	}

	private Object orderList(Request r) throws Refusal {
		List<JSONObject> orders = new ArrayList<>();
		for (JSONObject o : mine("purchaseOrders", r.account))
			if (inTab(o, r.str("otp")))
				orders.add(o);
		orders.sort((a, b) -> b.getString("odt").compareTo(a.getString("odt")));
		JSONArray list = new JSONArray();
		for (JSONObject o : r.page(orders, PAGE)) {
			JSONObject sp = supplier(o.getString("spid"));
			list.add(new JSONObject().fluentPut("odid", o.getString("odid")).fluentPut("odt", o.getString("odt"))
					.fluentPut("state", o.getString("state")).fluentPut("opsts", opsts(o)).fluentPut("spid", sp.getString("spid"))
					.fluentPut("spn", sp.getString("spn")).fluentPut("toln", o.getString("gdtol")).fluentPut("tolm", m(o.getDoubleValue("tolm")))
					.fluentPut("paym", m(o.getDoubleValue("paym"))).fluentPut("distel", o.getString("distel")).fluentPut("sptel", sp.getString("tel"))
					.fluentPut("arvtime", o.getString("arvtime")).fluentPut("paytpn", PAYNAMES[o.getIntValue("paytp")])
					.fluentPut("_gdlst", orderGoods(r, o)));
		}
		int pcnt = Math.max(1, (orders.size() + PAGE - 1) / PAGE);
		return new JSONObject().fluentPut("_olst", list)
				.fluentPut("_pgi", new JSONObject().fluentPut("pidx", r.pidx()).fluentPut("pcnt", pcnt).fluentPut("tcnt", orders.size()));
	}

	private static JSONArray orderGoods(Request r, JSONObject o) {
		JSONArray list = new JSONArray();
		for (Object io : o.getJSONArray("_gdlst")) {
			JSONObject i = (JSONObject) io;
			list.add(new JSONObject().fluentPut("gdn", i.getString("gdn")).fluentPut("desc", i.getString("desc"))
					.fluentPut("gpurl", r.url(i.getString("gpurl"))).fluentPut("cp", m(i.getDoubleValue("cp")))
					.fluentPut("pp", m(i.getDoubleValue("pp"))).fluentPut("unit", i.getString("unit")).fluentPut("qut", i.getString("qut")));
		}
		return list;
	}

	/** Rates a received order's goods: each review is added to "evaluations" for its goods, and the order is completed. */
	private Object evaluate(Request r) throws Refusal {
		JSONObject o = order(r.account, r.str("odcode"));
		if (!"4".equals(o.getString("state")))
			throw new Refusal("该订单不能评价");
		JSONArray items = o.getJSONArray("_gdlst");
		JSONArray evs = parseArray(r.str("_evlst"));
		if (evs.isEmpty())
			throw new Refusal("请为每件商品评分");
		List<JSONObject> reviews = new ArrayList<>();
		for (Object eo : evs) {
			JSONObject ev = (JSONObject) eo;
			int idx = ev.getIntValue("idx"), rvs = ev.getIntValue("rvs");
			if (idx < 0 || idx >= items.size())
				throw new Refusal("商品不存在");
			if (rvs < 1 || rvs > 10)
				throw new Refusal("请为每件商品评分");
			reviews.add(new JSONObject().fluentPut("evid", store.newId()).fluentPut("gdid", items.getJSONObject(idx).getString("gdid"))
					.fluentPut("odcode", o.getString("odid")).fluentPut("acc", acc(r)).fluentPut("usern", r.account.getString("name"))
					.fluentPut("userp", r.account.getString("photo") == null ? "" : r.account.getString("photo")).fluentPut("userc", "1")
					.fluentPut("rvs", String.valueOf(rvs)).fluentPut("rvc", ev.getString("rvc") == null ? "" : ev.getString("rvc"))
					.fluentPut("rvtime", Store.now().substring(0, 16)).fluentPut("_rpiclst", new JSONArray()));
		}
		store.list("evaluations").addAll(reviews);
		o.put("state", "5");
		return "";
	}

	// ---- lookups

	private JSONObject order(JSONObject account, String odcode) throws Refusal {
		JSONObject o = store.find("purchaseOrders", "odid", odcode);
		if (o == null || !o.getString("acc").equals(account.getString("acc")))
			throw new Refusal("订单不存在");
		return o;
	}

	private JSONObject supplier(String spid) throws Refusal {
		JSONObject sp = store.find("suppliers", "spid", spid);
		if (sp == null)
			throw new Refusal("店铺不存在");
		return sp;
	}

	private JSONObject goods(String gdid) throws Refusal {
		JSONObject g = store.find("supplierGoods", "gdid", gdid);
		if (g == null)
			throw new Refusal("商品不存在");
		return g;
	}

	/** The goods and the SKU of a skuid. */
	private JSONObject[] sku(String skuid) throws Refusal {
		for (JSONObject g : all("supplierGoods"))
			for (Object k : g.getJSONArray("_skulst"))
				if (((JSONObject) k).getString("skuid").equals(skuid))
					return new JSONObject[] { g, (JSONObject) k };
		throw new Refusal("商品规格不存在");
	}

	private JSONArray skus(JSONObject g) {
		JSONArray list = new JSONArray();
		for (Object o : g.getJSONArray("_skulst")) {
			JSONObject k = (JSONObject) o;
			list.add(new JSONObject().fluentPut("skuid", k.getString("skuid")).fluentPut("skun", k.getString("skun"))
					.fluentPut("cp", m(k.getDoubleValue("cp"))).fluentPut("mp", m(k.getDoubleValue("mp")))
					.fluentPut("stock", k.getIntValue("stock")).fluentPut("unit", k.getString("unit")));
		}
		return list;
	}

	private JSONObject cartLine(Request r, String skuid) {
		for (JSONObject l : mine("cart", r.account))
			if (l.getString("skuid").equals(skuid))
				return l;
		return null;
	}

	private JSONObject lineById(Request r, String scid) throws Refusal {
		for (JSONObject l : mine("cart", r.account))
			if (l.getString("scid").equals(scid))
				return l;
		throw new Refusal("购物车中没有该商品");
	}

	/** Second-level categories in tree order. */
	private List<JSONObject> subTypes() {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject t : all("merchantTypes"))
			for (Object c : t.getJSONArray("_stplst"))
				list.add((JSONObject) c);
		return list;
	}

	private String[] typeNames(String tpid) {
		for (JSONObject t : all("merchantTypes"))
			for (Object c : t.getJSONArray("_stplst"))
				if (((JSONObject) c).getString("tpid").equals(tpid))
					return new String[] { t.getString("tpn"), ((JSONObject) c).getString("tpn") };
		return new String[] { "其他", "其他" };
	}

	private List<JSONObject> all(String list) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : store.list(list))
			out.add((JSONObject) o);
		return out;
	}

	private List<JSONObject> mine(String list, JSONObject account) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject j : all(list))
			if (account.getString("acc").equals(j.getString("acc")))
				out.add(j);
		return out;
	}

	private static String acc(Request r) {
		return r.account.getString("acc");
	}

	private static int size(String s, int dflt) {
		return s.matches("\\d+") && Integer.parseInt(s) > 0 ? Integer.parseInt(s) : dflt;
	}

	/** A whole quantity of at least min. */
	private static int count(String s, int min) throws Refusal {
		if (!s.trim().matches("\\d{1,6}") || Integer.parseInt(s.trim()) < min)
			throw new Refusal("数量不正确");
		return Integer.parseInt(s.trim());
	}

	static String m(double v) {
		return String.format("%.2f", v);
	}
}
