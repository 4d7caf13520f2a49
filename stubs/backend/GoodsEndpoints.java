/* Part of the backend stand-in: the calls of the 商品 tab (own goods, publishing, charts, delivery settings). */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

/**
 * State (seed keys): "shops" (per account: logo, background, business state isbiz, share text,
 * banner ads, istua; the review-voucher isov/least/mny are the 促销 helper's voucherSetting),
 * "goods" (every merchant's own goods: acc, gdn, gddesc, at 0 normal / 1 一元秒杀 / 2 特价 / 3 套餐,
 * atid, bgid, tpid, citys, st 1 on shelf, stbt/stet, imgs = file names under /cktx/file/, _bxlst,
 * _skulst {skuid, skun, cp, mp, stock, unit}; the first SKU's cp and stock are the good's price and
 * stock; pgdid links a purchased good put on sale), "goodsTypes" {tpid, tpn, stpn}, "baseGoods"
 * {bgid, bgn, spec, unit, code, tpid}, "purchasedGoods" (goods the merchant bought: SKUs with the
 * bought quantity qut and the on-sale stock and price), "sales" {gdid, buyn, qut, mny, "ago" days
 * before today}, "evaluations", "shopNotice", "expresses", "deliverySettings", "deliveryZones",
 * "deliveryTimes", "deliveryRewards", "postage", "secondKillTimes". Reads the suppliers helper's
 * "suppliers" and "supplierGoods" (catalogue, notices, reviews) and the city names of "cities" (the
 * 促销 helper's city picker) or "areas".
 */
class GoodsEndpoints {

	private static final int PAGE = 10;
	private final Store store;

	GoodsEndpoints(Store store) {
		this.store = store;
		for (Object o : store.list("sales"))
			dated((JSONObject) o, "ago", "time", "yyyy-MM-dd HH:mm:ss");
		for (Object o : store.list("evaluations"))
			dated((JSONObject) o, "ago", "rvtime", "yyyy-MM-dd HH:mm");
		for (Object o : store.list("deliveryRewards")) {
			JSONObject d = (JSONObject) o;
			if (d.containsKey("odago")) {
				String day = day(d.getIntValue("odago"));
				d.put("odt", day + " " + d.getString("odt"));
				d.put("dat", day + " " + d.getString("dat"));
				d.remove("odago");
			}
		}
	}

	void register(BackendServer s) {
		// Shop header, business state, share
		s.on("BrandMerchant/GetShopHead", r -> {
			JSONObject sp = shop(r);
			JSONObject out = new JSONObject().fluentPut("spn", r.account.getString("name")).fluentPut("lourl", r.url(sp.getString("lourl")))
					.fluentPut("bgurl", r.url(sp.getString("bgurl"))).fluentPut("spcre", r.account.getString("cre") == null ? "0" : r.account.getString("cre"));
			JSONObject vouchers = PromotionEndpoints.voucherSetting(store, r.account);
			for (String k : new String[] { "isov", "least", "mny" })
				out.put(k, vouchers.getString(k) == null ? "" : vouchers.getString(k));
			return out.fluentPut("isbiz", sp.getString("isbiz")).fluentPut("istua", sp.getString("istua"));
		});
		s.on("BrandMerchant/UpdateBiz", r -> {
			String isuse = r.str("isuse");
			if (!isuse.equals("0") && !isuse.equals("1"))
				throw new Refusal("营业状态错误");
			shop(r).put("isbiz", isuse);
			return "";
		});
		s.on("Share/ToShare", r -> {
			JSONObject sp = shop(r);
			return new JSONObject().fluentPut("title", r.account.getString("name")).fluentPut("desc", sp.getString("share"))
					.fluentPut("icon", r.url(sp.getString("lourl"))).fluentPut("link", r.url("/cktx/page/shop_" + acc(r)));
		});

		// The shop's share page and the own goods' detail pages (详情)
		s.page("shop_", acc -> {
			JSONObject sp = store.find("shops", "acc", acc), owner = store.find("merchants", "acc", acc);
			if (sp == null || owner == null)
				return null;
			StringBuilder html = new StringBuilder("<html><body><img src=\"" + sp.getString("lourl") + "\"/><h3>" + owner.getString("name") + "</h3><p>"
					+ sp.getString("share") + "</p>");
			for (JSONObject g : all("goods"))
				if (acc.equals(g.getString("acc")) && "1".equals(g.getString("st")))
					html.append("<p>").append(g.getString("gdn")).append(" ￥").append(m(first(g).getDoubleValue("cp"))).append("/").append(first(g).getString("unit")).append("</p>");
			return html.append("</body></html>").toString();
		});
		s.page("goods_", gdid -> {
			JSONObject g = find("goods", gdid);
			if (g == null)
				return null;
			StringBuilder html = new StringBuilder("<html><body><h3>" + g.getString("gdn") + "</h3><p>" + g.getString("gddesc") + "</p>");
			for (Object o : g.getJSONArray("_skulst")) {
				JSONObject k = (JSONObject) o;
				html.append("<p>规格：").append(k.getString("skun")).append(" ￥").append(m(k.getDoubleValue("cp"))).append("/").append(k.getString("unit")).append("</p>");
			}
			for (Object name : g.getJSONArray("imgs"))
				html.append("<img src=\"/cktx/file/").append(name).append("\"/>");
			return html.append("</body></html>").toString();
		});

		// Own goods
		s.on("BrandMerchant/GetShopHomeV2", r -> {
			JSONArray ads = new JSONArray();
			for (Object o : shop(r).getJSONArray("ads")) {
				JSONObject a = (JSONObject) ((JSONObject) o).clone();
				ads.add(a.fluentPut("adp", r.url(a.getString("adp"))));
			}
			JSONArray list = new JSONArray();
			for (JSONObject g : byType(mine(r, "goods")))
				list.add(row(r, g));
			return new JSONObject().fluentPut("_agdlst", list).fluentPut("_adlst", ads);
		});
		s.on("BrandGoods/GetManageList4NormalV2", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject g : r.page(byType(named(mine(r, "goods"), r.str("sewd"))), PAGE))
				list.add(row(r, g));
			return new JSONObject().fluentPut("_gdlst", list);
		});
		s.on("BrandGoods/GoodsManage", r -> {
			JSONObject g = own(r, r.str("gdid"));
			String st = r.str("state");
			if (!st.equals("0") && !st.equals("1"))
				throw new Refusal("商品状态错误");
			setSkus(g.getJSONArray("_skulst"), r.str("_skulst"), null);
			g.put("st", st);
			return "";
		});
		s.on("BrandGoods/GetGoodsType", r -> {
			JSONArray list = new JSONArray();
			for (Object o : store.list("goodsTypes"))
				list.add(new JSONObject().fluentPut("tpid", ((JSONObject) o).getString("tpid")).fluentPut("tpn", ((JSONObject) o).getString("tpn")));
			return new JSONObject().fluentPut("_typelst", list);
		});
		s.on("SecondKill/GetTimeList4SP", r -> new JSONObject().fluentPut("_atlst", store.list("secondKillTimes")));
		s.on("BrandGoods/GetBaseGoodsList", r -> {
			String scan = r.str("scan").trim(), sewd = r.str("sewd").trim();
			JSONArray list = new JSONArray();
			for (JSONObject b : byType(all("baseGoods")))
				if (scan.isEmpty() ? b.getString("bgn").contains(sewd) : scan.equals(b.getString("code"))) {
					String[] t = type(b.getString("tpid"));
					list.add(new JSONObject().fluentPut("stpn", t[0]).fluentPut("tpn", t[1]).fluentPut("bgid", b.getString("bgid")).fluentPut("bgn", b.getString("bgn")));
				}
			return new JSONObject().fluentPut("_gdlst", list);
		});
		s.on("BrandGoods/CompareGoodsPrice", r -> {
			String bgid = r.need("bgid", "请选择商品");
			List<JSONObject> same = new ArrayList<>();
			for (JSONObject g : all("goods"))
				if (bgid.equals(g.getString("bgid")) && "1".equals(g.getString("st")))
					same.add(g);
			same.sort(Comparator.comparingDouble(g -> first(g).getDoubleValue("cp")));
			JSONArray list = new JSONArray();
			for (JSONObject g : r.page(same, PAGE)) {
				JSONObject owner = store.find("merchants", "acc", g.getString("acc"));
				list.add(new JSONObject().fluentPut("spn", owner != null ? owner.getString("name") : g.getString("spn")).fluentPut("gdn", g.getString("gdn"))
						.fluentPut("cp", m(first(g).getDoubleValue("cp"))).fluentPut("svol", String.valueOf(svol(g))));
			}
			return new JSONObject().fluentPut("_gdlst", list);
		});
		s.on("BrandMerchant/GetGoodsInfo", r -> {
			JSONObject g = own(r, r.str("gdid"));
			JSONObject b = store.find("baseGoods", "bgid", g.getString("bgid"));
			JSONObject gdi = new JSONObject().fluentPut("citys", g.getString("citys")).fluentPut("citynames", cityNames(g.getString("citys")))
					.fluentPut("gdn", g.getString("gdn")).fluentPut("gddesc", g.getString("gddesc")).fluentPut("cp", m(first(g).getDoubleValue("cp")))
					.fluentPut("stock", String.valueOf(first(g).getIntValue("stock"))).fluentPut("stbt", g.getString("stbt")).fluentPut("stet", g.getString("stet"))
					.fluentPut("st", g.getString("st")).fluentPut("at", g.getString("at")).fluentPut("atid", g.getString("atid"))
					.fluentPut("bgid", g.getString("bgid")).fluentPut("bgn", b == null ? "" : b.getString("bgn"));
			JSONArray imgs = new JSONArray();
			for (Object name : g.getJSONArray("imgs"))
				imgs.add(new JSONObject().fluentPut("imgpath", r.url("/cktx/file/" + name)).fluentPut("imgtype", "0"));
			return new JSONObject().fluentPut("_gdi", gdi).fluentPut("_bxlst", g.getJSONArray("_bxlst")).fluentPut("_imglst", imgs);
		});
		s.on("BrandGoods/EditGoodsV2", this::editGoods);
		s.on("BrandGoods/DelGoods", r -> {
			store.list("goods").remove(own(r, r.str("gdid")));
			return "";
		});

		// Purchased goods put on sale
		s.on("Purchase/GetGoodsListV2", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : r.page(byType(named(mine(r, "purchasedGoods"), r.str("sewd"))), PAGE)) {
				String[] t = type(p.getString("tpid"));
				JSONObject f = first(p);
				list.add(new JSONObject().fluentPut("stpn", t[0]).fluentPut("tpn", t[1]).fluentPut("gdid", p.getString("gdid"))
						.fluentPut("gpurl", r.url(p.getString("gpurl"))).fluentPut("gdn", p.getString("gdn")).fluentPut("spec", p.getString("spec"))
						.fluentPut("cp", m(f.getDoubleValue("cp"))).fluentPut("pp", m(f.getDoubleValue("mp"))).fluentPut("unit", f.getString("unit"))
						.fluentPut("svol", p.getString("svol")).fluentPut("ats", "0").fluentPut("_skulst", skus(p)));
			}
			return new JSONObject().fluentPut("_gdlst", list);
		});
		s.on("BrandGoods/ManageGoods4Purchase", r -> {
			JSONObject p = null;
			for (JSONObject x : mine(r, "purchasedGoods"))
				if (x.getString("gdid").equals(r.str("gdid")))
					p = x;
			if (p == null)
				throw new Refusal("商品不存在");
			setSkus(p.getJSONArray("_skulst"), r.str("_skulst"), "qut");
			JSONObject g = null;
			for (JSONObject x : mine(r, "goods"))
				if (p.getString("gdid").equals(x.getString("pgdid")))
					g = x;
			if (g == null) {
				String gpurl = p.getString("gpurl");
				store.list("goods").add(g = new JSONObject().fluentPut("gdid", "m" + store.newId()).fluentPut("acc", acc(r)).fluentPut("pgdid", p.getString("gdid"))
						.fluentPut("gdn", p.getString("gdn")).fluentPut("gddesc", p.getString("spec")).fluentPut("bgid", "").fluentPut("tpid", p.getString("tpid"))
						.fluentPut("at", "0").fluentPut("atid", "").fluentPut("citys", r.account.getString("city")).fluentPut("stbt", "").fluentPut("stet", "")
						.fluentPut("imgs", new JSONArray().fluentAdd(gpurl.substring(gpurl.lastIndexOf('/') + 1))).fluentPut("_bxlst", new JSONArray()));
			}
			JSONArray skus = new JSONArray();
			for (Object o : p.getJSONArray("_skulst")) {
				JSONObject k = (JSONObject) ((JSONObject) o).clone();
				k.remove("qut");
				skus.add(k);
			}
			g.put("_skulst", skus);
			g.put("st", "1");
			return "";
		});

		// Catalogue goods to buy (the suppliers' goods), detail, reviews, shipping notice
		s.on("BrandGoods/GetGoodsListV2", r -> {
			boolean act = "1".equals(r.str("isact"));
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject g : named(all("supplierGoods"), r.str("sewd")))
				if (act != "0".equals(g.getString("at")))
					found.add(g);
			JSONArray list = new JSONArray();
			for (JSONObject g : r.page(byType(found), PAGE)) {
				String[] t = type(g.getString("tpid"));
				JSONObject f = first(g);
				list.add(new JSONObject().fluentPut("stpn", t[0]).fluentPut("tpn", t[1]).fluentPut("gdid", g.getString("gdid"))
						.fluentPut("gpurl", r.url(g.getString("gpurl"))).fluentPut("gdn", g.getString("gdn")).fluentPut("spec", g.getString("spec"))
						.fluentPut("cp", m(f.getDoubleValue("cp"))).fluentPut("pp", m(f.getDoubleValue("mp"))).fluentPut("unit", f.getString("unit"))
						.fluentPut("svol", g.getString("svol")).fluentPut("ats", g.getString("at")).fluentPut("_skulst", skus(g)));
			}
			return new JSONObject().fluentPut("_gdlst", list);
		});
		s.on("BrandGoods/GetGoodsDetail", this::goodsDetail);
		s.on("Evaluate/GetEvaluateList", r -> {
			String gdid = r.need("gdid", "商品不存在");
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject e : all("evaluations"))
				if (gdid.equals(e.getString("gdid")))
					found.add(e);
			found.sort(Comparator.comparing((JSONObject e) -> e.getString("rvtime")).reversed());
			JSONArray list = new JSONArray();
			for (JSONObject e : r.page(found, PAGE)) {
				JSONArray pics = new JSONArray();
				for (Object p : e.getJSONArray("_rpiclst"))
					pics.add(new JSONObject().fluentPut("rpurl", r.url(((JSONObject) p).getString("rpurl"))));
				list.add(new JSONObject().fluentPut("usern", e.getString("usern")).fluentPut("userp", r.url(e.getString("userp")))
						.fluentPut("userc", e.getString("userc")).fluentPut("rvs", e.getString("rvs")).fluentPut("rvc", e.getString("rvc"))
						.fluentPut("rvtime", e.getString("rvtime")).fluentPut("_rpiclst", pics));
			}
			return new JSONObject().fluentPut("_rvlst", list);
		});
		s.on("Merchant/GetShopNotice", r -> {
			String spid = r.str("spid");
			JSONObject sp = store.find("suppliers", "spid", spid);
			if (sp == null)
				sp = store.find("shopNotice", "acc", spid);
			if (sp == null)
				throw new Refusal("店铺不存在");
			return new JSONObject().fluentPut("_eplst", sp.getJSONArray("_eplst"));
		});

		// Sales charts: stp 1 today, 2 the last 7 days, 3 the last 30 days
		s.on("SpStatistics/GoodsSalesVolStatistics", r -> chart(r, "gdid", "gdn", "svol"));
		s.on("SpStatistics/UserBuyStatistics", r -> chart(r, "buyn", "buyn", "buyt"));

		// Couriers
		s.on("SpExpress/GetExpressList", r -> {
			JSONArray list = new JSONArray();
			for (JSONObject e : mine(r, "expresses"))
				list.add(new JSONObject().fluentPut("expid", e.getString("expid")).fluentPut("expn", e.getString("expn")).fluentPut("exptel", e.getString("exptel")));
			return new JSONObject().fluentPut("_explst", list);
		});
		s.on("SpExpress/GetExpressInfo", r -> {
			JSONObject e = express(r, r.str("expid"));
			return new JSONObject().fluentPut("expn", e.getString("expn")).fluentPut("exptel", e.getString("exptel")).fluentPut("card", e.getString("card"));
		});
		s.on("SpExpress/EditExpressInfo", r -> {
			String expn = r.need("expn", "姓名不能为空"), exptel = r.str("exptel").trim(), card = r.str("card").trim().toUpperCase();
			if (!exptel.matches("1\\d{10}"))
				throw new Refusal("请输入正确的手机号码");
			if (!card.matches("\\d{17}[\\dX]"))
				throw new Refusal("身份证号格式不正确");
			JSONObject e = r.str("expid").isEmpty() ? null : express(r, r.str("expid"));
			for (JSONObject x : mine(r, "expresses"))
				if (x != e && x.getString("exptel").equals(exptel))
					throw new Refusal("该手机号的快递员已存在");
			if (e == null)
				store.list("expresses").add(e = new JSONObject().fluentPut("expid", "e" + store.newId()).fluentPut("acc", acc(r)));
			e.fluentPut("expn", expn).fluentPut("exptel", exptel).fluentPut("card", card);
			return "";
		});

		// Timed delivery: an entry per origin zone (otzid) with an amount per arrival zone
		s.on("Deliverytime/GetAreaDeliveryTimeZone", r -> new JSONObject().fluentPut("_otzlst", store.list("deliveryZones"))
				.fluentPut("_desclst", settings().getJSONArray("_desclst")));
		s.on("Deliverytime/GetDeliveryTime", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject dt : mine(r, "deliveryTimes")) {
				JSONObject z = store.find("deliveryZones", "otzid", dt.getString("otzid"));
				for (JSONObject a : arrivals(dt))
					rows.add(new JSONObject().fluentPut("dtid", dt.getString("dtid")).fluentPut("otzid", dt.getString("otzid"))
							.fluentPut("otzn", z.getString("otzn")).fluentPut("atzn", a.getString("atzn")).fluentPut("dtmy", a.getString("dtmy"))
							.fluentPut("pmy", a.getString("pmy")));
			}
			return new JSONObject().fluentPut("dpmy", settings().getString("dpmy")).fluentPut("_dtlst", rows);
		});
		s.on("Deliverytime/GetDeliveryTimeById", r -> {
			JSONObject dt = null;
			for (JSONObject x : mine(r, "deliveryTimes"))
				if (x.getString("dtid").equals(r.str("dtid")))
					dt = x;
			if (dt == null)
				throw new Refusal("时效商品不存在");
			return new JSONObject().fluentPut("_dt", new JSONObject().fluentPut("dtid", dt.getString("dtid")).fluentPut("otzid", dt.getString("otzid"))
					.fluentPut("_atzlst", new JSONArray(new ArrayList<Object>(arrivals(dt)))));
		});
		s.on("Deliverytime/UpdateDeliveryTime", r -> {
			JSONObject z = store.find("deliveryZones", "otzid", r.str("otzid"));
			if (z == null)
				throw new Refusal("请选择下单时段");
			JSONArray set = new JSONArray();
			for (Object o : parse(r.str("_atzlst"))) {
				JSONObject a = (JSONObject) o;
				boolean known = false;
				for (Object x : z.getJSONArray("_atzlst"))
					known |= ((JSONObject) x).getString("atzid").equals(a.getString("atzid"));
				String dtmy = a.getString("dtmy") == null ? "" : a.getString("dtmy").trim();
				if (!known)
					throw new Refusal("抵达时段不存在");
				if (!dtmy.isEmpty() && number(dtmy, "金额须为不小于0的数字") < 0)
					throw new Refusal("金额须为不小于0的数字");
				if (!dtmy.isEmpty())
					set.add(new JSONObject().fluentPut("atzid", a.getString("atzid")).fluentPut("dtmy", dtmy));
			}
			if (set.isEmpty())
				throw new Refusal("请填写抵达时段的金额");
			JSONObject dt = null;
			for (JSONObject x : mine(r, "deliveryTimes"))
				if (x.getString("otzid").equals(z.getString("otzid")))
					dt = x;
			if (dt == null)
				store.list("deliveryTimes").add(dt = new JSONObject().fluentPut("dtid", "dt" + store.newId()).fluentPut("acc", acc(r)).fluentPut("otzid", z.getString("otzid")));
			dt.put("_atzlst", set);
			return "";
		});
		s.on("Deliverytime/GetOrderDeliveryReward", r -> {
			List<JSONObject> rows = mine(r, "deliveryRewards");
			rows.sort(Comparator.comparing((JSONObject d) -> d.getString("odt")).reversed());
			int psize = r.str("psize").matches("\\d+") ? Integer.parseInt(r.str("psize")) : PAGE;
			double tmy = 0, rmy = 0;
			JSONArray list = new JSONArray();
			for (JSONObject d : rows) {
				tmy += d.getDoubleValue("tmy");
				rmy += d.getDoubleValue("rmy");
			}
			for (JSONObject d : r.page(rows, psize))
				list.add(new JSONObject().fluentPut("odt", d.getString("odt")).fluentPut("dat", d.getString("dat")).fluentPut("dname", d.getString("dname"))
						.fluentPut("resname", d.getString("resname")).fluentPut("tmy", m(d.getDoubleValue("tmy"))).fluentPut("rmy", m(d.getDoubleValue("rmy"))));
			return new JSONObject().fluentPut("_olst", list).fluentPut("totnum", String.valueOf(rows.size())).fluentPut("tottmy", m(tmy)).fluentPut("totrmy", m(rmy));
		});

		// Postage template
		s.on("Postage/GetTemplate", r -> {
			JSONObject t = (JSONObject) postage(r).clone();
			t.remove("acc");
			return t;
		});
		s.on("Postage/UpdateTemplate", r -> {
			String[] keys = { "smny", "fmny", "fkm", "lkm", "lrate", "mkm", "mrate", "charges" };
			String[] names = { "起送金额", "满额包邮金额", "免费配送距离", "近距离", "近距离费率", "远距离", "远距离费率", "基础运费" };
			for (int i = 0; i < keys.length; i++)
				if (number(r.need(keys[i], names[i] + "不能为空"), names[i] + "须为数字") < 0)
					throw new Refusal(names[i] + "不能小于0");
			if (Double.parseDouble(r.str("lkm")) > Double.parseDouble(r.str("mkm")))
				throw new Refusal("近距离不能大于远距离");
			JSONObject t = postage(r);
			for (String k : keys)
				t.put(k, r.str(k).trim());
			return "";
		});
	}

	// ---- goods

	/** Publishes (no gdid) or edits an own good; new pictures come as file parts named by their imgpath. */
	private Object editGoods(Request r) throws Refusal {
		JSONObject g = r.str("gdid").isEmpty() ? null : own(r, r.str("gdid"));
		String citys = r.need("citys", "请选择发布城市");
		String gdn = r.need("gdn", "商品名称不能为空");
		String at = r.str("at").isEmpty() ? "0" : r.str("at");
		if (!at.matches("[0-3]"))
			throw new Refusal("活动类型错误");
		JSONObject base = r.str("bgid").isEmpty() ? null : store.find("baseGoods", "bgid", r.str("bgid"));
		if (!r.str("bgid").isEmpty() && base == null)
			throw new Refusal("关联商品不存在");
		String tpid = r.str("tpid");
		if (tpid.isEmpty() && base != null)
			tpid = base.getString("tpid");
		if (tpid.isEmpty() && g != null)
			tpid = g.getString("tpid");
		if (store.find("goodsTypes", "tpid", tpid) == null)
			throw new Refusal("请选择所属分类");
		String atid = r.str("atid");
		if (at.equals("1") && store.find("secondKillTimes", "atid", atid) == null)
			throw new Refusal("请选择秒杀时段");
		double cp = at.equals("1") ? 1 : number(r.need("cp", "现价不能为空"), "现价须为数字");
		if (cp <= 0)
			throw new Refusal("现价须大于0");
		String stock = r.need("stock", "库存不能为空");
		if (!stock.matches("\\d+"))
			throw new Refusal("库存须为整数");
		JSONArray bx = parse(r.str("_bxlst"));
		if (at.equals("3") && bx.size() < 2)
			throw new Refusal("套餐至少包含两件商品");
		JSONArray imgs = new JSONArray();
		for (Object o : parse(r.str("_imglst"))) {
			JSONObject i = (JSONObject) o;
			String path = i.getString("imgpath");
			if ("1".equals(i.getString("imgtype"))) {
				byte[] bytes = r.files.get(path);
				if (bytes == null)
					throw new Refusal("图片上传失败");
				String name = "gp" + store.newId() + "_" + path;
				store.files.put(name, bytes);
				imgs.add(name);
			} else if (path != null) {
				imgs.add(path.substring(path.lastIndexOf('/') + 1));
			}
		}
		if (g == null) {
			String unit = base == null ? "件" : base.getString("unit");
			store.list("goods").add(g = new JSONObject().fluentPut("gdid", "m" + store.newId()).fluentPut("acc", acc(r))
					.fluentPut("_skulst", new JSONArray().fluentAdd(new JSONObject().fluentPut("skuid", "ms" + store.newId())
							.fluentPut("skun", base == null ? "默认" : base.getString("spec")).fluentPut("mp", cp).fluentPut("unit", unit))));
		}
		first(g).fluentPut("cp", cp).fluentPut("stock", Integer.parseInt(stock));
		g.fluentPut("gdn", gdn).fluentPut("gddesc", r.str("gddesc")).fluentPut("at", at).fluentPut("atid", at.equals("1") ? atid : "")
				.fluentPut("bgid", base == null ? "" : base.getString("bgid")).fluentPut("tpid", tpid).fluentPut("citys", citys)
				.fluentPut("st", "0".equals(r.str("st")) ? "0" : "1").fluentPut("stbt", r.str("stbt")).fluentPut("stet", r.str("stet"))
				.fluentPut("imgs", imgs).fluentPut("_bxlst", at.equals("3") ? bx : new JSONArray());
		return "";
	}

	/** Sets stock and price of each listed SKU ([{skuid, stock, price}]); limitKey caps the stock (a purchased SKU's bought quantity). */
	private static void setSkus(JSONArray skus, String json, String limitKey) throws Refusal {
		for (Object o : parse(json)) {
			JSONObject in = (JSONObject) o;
			JSONObject k = null;
			for (Object x : skus)
				if (((JSONObject) x).getString("skuid").equals(in.getString("skuid")))
					k = (JSONObject) x;
			if (k == null)
				throw new Refusal("商品规格不存在");
			String stock = in.getString("stock") == null ? "" : in.getString("stock").trim();
			if (!stock.matches("\\d+"))
				throw new Refusal(k.getString("skun") + "的库存须为整数");
			if (limitKey != null && Integer.parseInt(stock) > k.getIntValue(limitKey))
				throw new Refusal(k.getString("skun") + "上架数量不能超过采购数量" + k.getIntValue(limitKey) + k.getString("unit"));
			double price = number(in.getString("price") == null ? "" : in.getString("price"), k.getString("skun") + "的价格须为数字");
			if (price <= 0)
				throw new Refusal(k.getString("skun") + "的价格须大于0");
		}
		for (Object o : parse(json)) {
			JSONObject in = (JSONObject) o;
			for (Object x : skus)
				if (((JSONObject) x).getString("skuid").equals(in.getString("skuid")))
					((JSONObject) x).fluentPut("stock", Integer.parseInt(in.getString("stock").trim())).fluentPut("cp", Double.parseDouble(in.getString("price").trim()));
		}
	}

	private Object goodsDetail(Request r) throws Refusal {
		String gdid = r.str("gdid");
		JSONObject g = null, sp = null, p;
		JSONArray pics = new JSONArray();
		String spid, sptel, at, desc;
		int svol;
		if ((p = find("goods", gdid)) != null) {
			g = p;
			spid = g.getString("acc");
			sptel = g.getString("acc");
			at = g.getString("at");
			desc = g.getString("gddesc");
			svol = svol(g);
			for (Object name : g.getJSONArray("imgs"))
				pics.add("/cktx/file/" + name);
		} else if ((p = find("purchasedGoods", gdid)) != null || (p = find("supplierGoods", gdid)) != null) {
			g = p;
			spid = g.getString("spid");
			sp = store.find("suppliers", "spid", spid);
			sptel = sp == null ? "" : sp.getString("tel");
			at = g.getString("at") == null ? "0" : g.getString("at");
			desc = (sp == null ? "" : sp.getString("spn") + " ") + g.getString("spec");
			svol = g.getIntValue("svol");
			pics.addAll(g.containsKey("pics") ? g.getJSONArray("pics") : new JSONArray().fluentAdd(g.getString("gpurl")));
		} else {
			throw new Refusal("商品不存在");
		}
		JSONArray rplst = new JSONArray();
		for (Object u : pics)
			rplst.add(new JSONObject().fluentPut("rpurl", r.url((String) u)));
		JSONObject gdi = new JSONObject().fluentPut("gdid", gdid).fluentPut("gdn", g.getString("gdn")).fluentPut("desc", desc)
				.fluentPut("svol", String.valueOf(svol)).fluentPut("spid", spid).fluentPut("sptel", sptel).fluentPut("at", at)
				.fluentPut("gpurl", rplst.isEmpty() ? "" : rplst.getJSONObject(0).getString("rpurl")).fluentPut("despu", r.url("/cktx/page/goods_" + gdid));
		return new JSONObject().fluentPut("_rplst", rplst).fluentPut("_skulst", skus(g)).fluentPut("_gdi", gdi);
	}

	/** A row of the own-goods lists (GoodsInfo_V2: initListview5 reads st, initListview(null, ..) the SKUs too). */
	private JSONObject row(Request r, JSONObject g) {
		String[] t = type(g.getString("tpid"));
		JSONObject f = first(g);
		JSONArray imgs = g.getJSONArray("imgs");
		return new JSONObject().fluentPut("stpn", t[0]).fluentPut("tpn", t[1]).fluentPut("gdid", g.getString("gdid"))
				.fluentPut("gpurl", imgs.isEmpty() ? "" : r.url("/cktx/file/" + imgs.getString(0))).fluentPut("gdn", g.getString("gdn"))
				.fluentPut("spec", f.getString("skun")).fluentPut("cp", m(f.getDoubleValue("cp"))).fluentPut("pp", m(f.getDoubleValue("mp")))
				.fluentPut("unit", f.getString("unit")).fluentPut("svol", String.valueOf(svol(g))).fluentPut("ats", g.getString("at"))
				.fluentPut("st", g.getString("st")).fluentPut("_skulst", skus(g));
	}

	private static JSONArray skus(JSONObject g) {
		JSONArray list = new JSONArray();
		for (Object o : g.getJSONArray("_skulst")) {
			JSONObject k = (JSONObject) o;
			list.add(new JSONObject().fluentPut("skuid", k.getString("skuid")).fluentPut("skun", k.getString("skun")).fluentPut("cp", m(k.getDoubleValue("cp")))
					.fluentPut("mp", m(k.getDoubleValue("mp"))).fluentPut("stock", k.getIntValue("stock")).fluentPut("unit", k.getString("unit")));
		}
		return list;
	}

	/** Monthly sales of an own good: the quantities sold in the last 30 days. */
	private int svol(JSONObject g) {
		int n = 0;
		for (JSONObject l : all("sales"))
			if (g.getString("gdid").equals(l.getString("gdid")) && within(l.getString("time"), 30))
				n += l.getIntValue("qut");
		return n;
	}

	/** Sums the account's sales lines of the period by key: quantity per good (svol) or money per buyer (buyt). */
	private Object chart(Request r, String key, String nameKey, String valueKey) throws Refusal {
		String stp = r.str("stp");
		if (!stp.matches("[123]"))
			throw new Refusal("统计周期错误");
		int days = stp.equals("1") ? 1 : stp.equals("2") ? 7 : 30;
		Map<String, double[]> sums = new LinkedHashMap<>();
		Map<String, String> names = new LinkedHashMap<>();
		for (JSONObject l : all("sales")) {
			JSONObject g = find("goods", l.getString("gdid"));
			if (g == null || !g.getString("acc").equals(acc(r)) || !within(l.getString("time"), days))
				continue;
			sums.computeIfAbsent(l.getString(key), k -> new double[1])[0] += valueKey.equals("svol") ? l.getIntValue("qut") : l.getDoubleValue("mny");
			names.put(l.getString(key), key.equals("gdid") ? g.getString("gdn") : l.getString("buyn"));
		}
		List<Map.Entry<String, double[]>> list = new ArrayList<>(sums.entrySet());
		list.sort((a, b) -> Double.compare(b.getValue()[0], a.getValue()[0]));
		JSONArray out = new JSONArray();
		for (Map.Entry<String, double[]> e : list)
			out.add(new JSONObject().fluentPut(nameKey, names.get(e.getKey()))
					.fluentPut(valueKey, valueKey.equals("svol") ? String.valueOf((int) e.getValue()[0]) : m(e.getValue()[0])));
		return new JSONObject().fluentPut("_glst", out);
	}

	// ---- lookups and helpers

	private static String acc(Request r) {
		return r.account.getString("acc");
	}

	private JSONObject shop(Request r) {
		JSONObject sp = store.find("shops", "acc", acc(r));
		if (sp == null)
			store.list("shops").add(sp = new JSONObject().fluentPut("acc", acc(r)).fluentPut("lourl", "").fluentPut("bgurl", "").fluentPut("isbiz", "0")
					.fluentPut("istua", "0").fluentPut("share", "").fluentPut("ads", new JSONArray()));
		return sp;
	}

	private JSONObject postage(Request r) {
		JSONObject t = store.find("postage", "acc", acc(r));
		if (t == null)
			store.list("postage").add(t = new JSONObject().fluentPut("acc", acc(r)).fluentPut("smny", "").fluentPut("fmny", "").fluentPut("fkm", "")
					.fluentPut("lkm", "").fluentPut("lrate", "").fluentPut("mkm", "").fluentPut("mrate", "").fluentPut("charges", ""));
		return t;
	}

	private JSONObject own(Request r, String gdid) throws Refusal {
		JSONObject g = find("goods", gdid);
		if (g == null || !g.getString("acc").equals(acc(r)))
			throw new Refusal("商品不存在");
		return g;
	}

	private JSONObject express(Request r, String expid) throws Refusal {
		for (JSONObject e : mine(r, "expresses"))
			if (e.getString("expid").equals(expid))
				return e;
		throw new Refusal("快递员不存在");
	}

	private JSONObject find(String list, String gdid) {
		return gdid == null || gdid.isEmpty() ? null : store.find(list, "gdid", gdid);
	}

	private JSONObject settings() {
		return store.root.getJSONObject("deliverySettings");
	}

	/** The arrival zones of an entry's origin zone, each with its amount and the penalty (none set 0, 0 the default, else twice the amount). */
	private List<JSONObject> arrivals(JSONObject dt) {
		List<JSONObject> list = new ArrayList<>();
		JSONObject z = store.find("deliveryZones", "otzid", dt.getString("otzid"));
		for (Object o : z.getJSONArray("_atzlst")) {
			JSONObject a = (JSONObject) o;
			String dtmy = "";
			for (Object x : dt.getJSONArray("_atzlst"))
				if (((JSONObject) x).getString("atzid").equals(a.getString("atzid")))
					dtmy = ((JSONObject) x).getString("dtmy");
			String pmy = dtmy.isEmpty() ? "0" : Double.parseDouble(dtmy) == 0 ? settings().getString("dpmy") : m(2 * Double.parseDouble(dtmy));
			list.add(new JSONObject().fluentPut("atzid", a.getString("atzid")).fluentPut("atzn", a.getString("atzn")).fluentPut("dtmy", dtmy).fluentPut("pmy", pmy));
		}
		return list;
	}

	private String cityNames(String ids) {
		StringBuilder sb = new StringBuilder();
		for (String id : ids.split(",")) {
			if (id.isEmpty())
				continue;
			String name = id.equals("-1") ? "不限城市" : id;
			JSONObject city = store.find("cities", "ac", id);
			if (city != null)
				name = city.getString("an");
			else for (JSONObject p : all("areas"))
				for (Object c : p.getJSONArray("_citylst"))
					if (id.equals(((JSONObject) c).getString("cityid")))
						name = ((JSONObject) c).getString("cityn");
			sb.append(sb.length() > 0 ? "," : "").append(name);
		}
		return sb.toString();
	}

	/** Category names {stpn, tpn} of a type id (seed "goodsTypes"). */
	private String[] type(String tpid) {
		JSONObject t = store.find("goodsTypes", "tpid", tpid);
		return t == null ? new String[] { "其他", "其他" } : new String[] { t.getString("stpn"), t.getString("tpn") };
	}

	/** Goods in the order of their categories (seed "goodsTypes"), so each category's rows are together. */
	private List<JSONObject> byType(List<JSONObject> goods) {
		List<JSONObject> sorted = new ArrayList<>(goods);
		List<Object> order = new ArrayList<>();
		for (JSONObject t : all("goodsTypes"))
			order.add(t.getString("tpid"));
		sorted.sort(Comparator.comparingInt(g -> order.indexOf(g.getString("tpid")) < 0 ? order.size() : order.indexOf(g.getString("tpid"))));
		return sorted;
	}

	private static List<JSONObject> named(List<JSONObject> goods, String sewd) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject g : goods)
			if (g.getString("gdn").contains(sewd.trim()))
				list.add(g);
		return list;
	}

	private List<JSONObject> mine(Request r, String list) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : all(list))
			if (acc(r).equals(o.getString("acc")))
				out.add(o);
		return out;
	}

	private List<JSONObject> all(String list) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : store.list(list))
			out.add((JSONObject) o);
		return out;
	}

	private static JSONObject first(JSONObject g) {
		return g.getJSONArray("_skulst").getJSONObject(0);
	}

	private static JSONArray parse(String json) throws Refusal {
		try {
			JSONArray a = json == null || json.trim().isEmpty() ? new JSONArray() : JSON.parseArray(json);
			return a == null ? new JSONArray() : a;
		} catch (RuntimeException e) {
			throw new Refusal("参数格式错误");
		}
	}

	private static double number(String s, String message) throws Refusal {
		try {
			return Double.parseDouble(s.trim());
		} catch (RuntimeException e) {
			throw new Refusal(message);
		}
	}

	private static String m(double v) {
		return new java.math.BigDecimal(v).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** Whether a "yyyy-MM-dd ..." time lies within the last n days (today counts as the first). */
	private static boolean within(String time, int days) {
		return time != null && time.substring(0, 10).compareTo(day(days - 1)) >= 0;
	}

	private static String day(int ago) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - ago * 86400000L));
	}

	/** Turns a seeded "days before today" into a time (the seed can't know the day it is used). */
	private static void dated(JSONObject o, String agoKey, String timeKey, String format) {
		if (o.containsKey(agoKey) && !o.containsKey(timeKey)) {
			String t = day(o.getIntValue(agoKey)) + " 10:00:00";
			o.put(timeKey, t.substring(0, format.length()));
			o.remove(agoKey);
		}
	}
}
