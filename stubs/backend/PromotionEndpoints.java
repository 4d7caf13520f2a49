/* Part of the backend stand-in: the calls of the 促销 tab (promotions, coupons, grades, members). */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

/**
 * The merchant's promotions and coupons, each list by "acc": "dzPromotions" (订货搭赠), "ljPromotions"
 * (累计返利, type 5 月度 / 6 季度 / 7 年度), "brandCoupons" (工厂抵用券 of the promotion tab),
 * "merchantCoupons" and "factoryCoupons" (SpCoupons), "memberGrades", "voucherSettings" (评论送券:
 * isov, mny, least). What other parties make: "cities" (the city picker), "brands" (factories) and
 * "promotionGoods" (their goods, with the cities they are sold in and their face value bmny),
 * "brandStorms" (campaigns; "openAccs" lists the merchants that joined), "memberGradeTypes",
 * "restaurants" and "cateringMembers" (catering enterprises buying from the merchant, their spend
 * tmny; a grade appointed by the merchant in mgid with isapp "1", else the highest grade the spend
 * reaches), "gifts" (red packets the orders helper's GiveGift adds; "used" when the buyer spent it,
 * expired 30 days after "time"). Activity goods are the 商品 helper's "goods" with at 1 to 3.
 * Saving an 订货搭赠 or 累计返利 promotion needs the 促销活动 deposit (module "1").
 */
class PromotionEndpoints {

	static final int PAGE = 10;
	static final int GIFT_DAYS = 30;
	private static final String TIME = "yyyy-MM-dd HH:mm:ss";

	private final Store store;

	PromotionEndpoints(Store store) {
		this.store = store;
		// Seeded red packets say how many days ago they were given and used (the seed can't know the day it is used).
		for (Object o : store.list("gifts")) {
			JSONObject g = (JSONObject) o;
			if (g.containsKey("ago"))
				g.put("time", daysAgo(g.getIntValue("ago")));
			if (g.containsKey("usedago"))
				g.put("used", daysAgo(g.getIntValue("usedago")));
			g.remove("ago");
			g.remove("usedago");
		}
	}

	void register(BackendServer s) {
		// 评论送券 and 品牌风暴
		s.on("BrandMerchant/OpenVouchers", this::openVouchers);
		s.on("Brand/GetBrandStormList", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject b : all("brandStorms"))
				rows.add(new JSONObject().fluentPut("bgid", b.getString("bgid")).fluentPut("bgurl", r.url(b.getString("bgurl")))
						.fluentPut("gdn", b.getString("gdn")).fluentPut("isopen", joined(b).contains(acc(r)) ? "1" : "0")
						.fluentPut("_bslst", b.getJSONArray("_bslst")));
			return new JSONObject().fluentPut("_bglst", rows);
		});
		s.on("Brand/OpenBrandStorm", r -> {
			JSONObject b = store.find("brandStorms", "bgid", r.need("bgid", "请选择品牌风暴活动"));
			if (b == null)
				throw new Refusal("品牌风暴活动不存在");
			String on = onOff(r.str("isuse"));
			JSONArray accs = joined(b);
			accs.remove(acc(r));
			if (on.equals("1"))
				accs.add(acc(r));
			return "";
		});

		// 订货搭赠, 累计返利
		s.on("BrandMerchant/GetDZPromotionList", r -> promotions(r, "dzPromotions"));
		s.on("BrandMerchant/GetLJPromotionList", r -> promotions(r, "ljPromotions"));
		s.on("BrandMerchant/GetDZPromotionInfo", r -> {
			JSONObject p = own(r, "dzPromotions", "promid", "促销活动不存在");
			return copy(p, "citys", "gid", "promn", "gqty", "giftqty", "pqty", "btm", "etm", "st").fluentPut("citynames", cityNames(p.getString("citys")))
					.fluentPut("gn", goods(p.getString("gid")).getString("gn"));
		});
		s.on("BrandMerchant/GetLJPromotionInfo", r -> {
			JSONObject p = own(r, "ljPromotions", "promid", "促销活动不存在");
			return copy(p, "citys", "promn", "type", "mny", "rmny", "pqty", "btm", "etm", "st").fluentPut("citynames", cityNames(p.getString("citys")));
		});
		s.on("BrandMerchant/EditDZPromotionInfo", this::editDZ);
		s.on("BrandMerchant/EditLJPromotionInfo", this::editLJ);
		s.on("BrandMerchant/DelPromotionInfo", r -> {
			String promid = r.need("promid", "请选择促销活动");
			for (String list : new String[] { "dzPromotions", "ljPromotions" })
				for (JSONObject p : mine(list, r))
					if (promid.equals(p.getString("promid"))) {
						store.list(list).remove(p);
						return "";
					}
			throw new Refusal("促销活动不存在");
		});

		// 工厂抵用券 of the promotion tab
		s.on("BrandMerchant/GetBrandCouponList", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject c : newestFirst(mine("brandCoupons", r)))
				rows.add(copy(c, "couponid", "couponname", "rmny", "cqty", "btm", "etm", "st"));
			return new JSONObject().fluentPut("_clst", rows);
		});
		s.on("BrandMerchant/GetBrandCouponInfo", r -> {
			JSONObject c = own(r, "brandCoupons", "couponid", "抵用券不存在");
			return copy(c, "citys", "gid", "couponname", "gqty", "glp", "rmny", "vdays", "cqty", "btm", "etm", "st")
					.fluentPut("citynames", cityNames(c.getString("citys"))).fluentPut("gn", goods(c.getString("gid")).getString("gn"));
		});
		s.on("BrandMerchant/EditBrandCouponInfo", this::editBrandCoupon);
		s.on("BrandMerchant/DelBrandCouponInfo", r -> remove(r, "brandCoupons", "couponid", "抵用券不存在"));

		// Merchant and factory coupons (SpCoupons)
		s.on("SpCoupons/GetMerchantCouponList", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject c : newestFirst(mine("merchantCoupons", r)))
				rows.add(coupon(c).fluentPut("ctp", "2").fluentPut("cln", r.account.getString("name")));
			return new JSONObject().fluentPut("_cplst", rows);
		});
		s.on("SpCoupons/EditMerchantCoupon", r -> editCoupon(r, "merchantCoupons", null));
		s.on("SpCoupons/DeleteMerchantCoupon", r -> remove(r, "merchantCoupons", "cid", "抵用券不存在"));
		s.on("SpCoupons/GetBrandCouponList", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject c : newestFirst(mine("factoryCoupons", r))) {
				JSONObject b = store.find("brands", "bid", c.getString("bid")), g = goods(c.getString("gid"));
				rows.add(coupon(c).fluentPut("ctp", "1").fluentPut("bid", b.getString("bid")).fluentPut("bn", b.getString("bn"))
						.fluentPut("cln", b.getString("bn")).fluentPut("gid", g.getString("gid")).fluentPut("gn", g.getString("gn"))
						.fluentPut("bmny", num(g.getDoubleValue("bmny"))).fluentPut("bmsg", faceValueNote(g)));
			}
			return new JSONObject().fluentPut("_cplst", rows);
		});
		s.on("SpCoupons/EditBrandCoupon", r -> {
			JSONObject b = store.find("brands", "bid", r.need("bid", "请选择工厂"));
			if (b == null)
				throw new Refusal("工厂不存在");
			JSONObject g = goods(r.need("gid", "请选择商品"));
			if (!b.getString("bid").equals(g.getString("bid")))
				throw new Refusal("所选商品不属于该工厂");
			return editCoupon(r, "factoryCoupons", g);
		});
		s.on("SpCoupons/DeleteBrandCoupon", r -> remove(r, "factoryCoupons", "cid", "抵用券不存在"));
		s.on("SpCoupons/GetBrandList", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject b : all("brands"))
				rows.add(copy(b, "bid", "bn").fluentPut("bpic", r.url(b.getString("bpic"))));
			return new JSONObject().fluentPut("_blst", rows);
		});
		// Factory goods sold in any of the given cities (none or -1: every city).
		s.on("BrandGoods/GetPromotionGoodsList", r -> {
			List<String> citys = split(r.str("citys"));
			JSONArray rows = new JSONArray();
			for (JSONObject g : all("promotionGoods"))
				if (citys.isEmpty() || citys.contains("-1") || !Collections.disjoint(citys, g.getJSONArray("citys").toJavaList(String.class)))
					rows.add(copy(g, "gid", "gn", "bid").fluentPut("gpic", r.url(g.getString("gpic"))).fluentPut("bmny", num(g.getDoubleValue("bmny"))));
			return new JSONObject().fluentPut("_glst", rows);
		});
		s.on("Map/GetCityListByProvince", r -> {
			List<JSONObject> cities = all("cities");
			cities.sort(Comparator.comparing(c -> c.getString("key")));
			return new JSONObject().fluentPut("_alst", cities);
		});

		// Activity goods: the merchant's own goods ("goods" of the 商品 helper) of one kind
		s.on("BrandMerchant/GetActivityGoodsList", r -> {
			String ats = r.str("ats");
			if (!ats.matches("[123]"))
				throw new Refusal("活动类型错误");
			JSONArray rows = new JSONArray();
			for (JSONObject g : mine("goods", r))
				if (ats.equals(g.getString("at"))) {
					JSONObject k = g.getJSONArray("_skulst").getJSONObject(0);
					JSONArray imgs = g.getJSONArray("imgs");
					rows.add(new JSONObject().fluentPut("gdid", g.getString("gdid")).fluentPut("gdn", g.getString("gdn"))
							.fluentPut("gpurl", imgs == null || imgs.isEmpty() ? "" : r.url("/cktx/file/" + imgs.getString(0)))
							.fluentPut("spec", k.getString("skun")).fluentPut("cp", num(k.getDoubleValue("cp"))).fluentPut("pp", num(k.getDoubleValue("mp")))
							.fluentPut("unit", k.getString("unit")).fluentPut("svol", String.valueOf(monthSales(g.getString("gdid")))).fluentPut("ats", ats));
				}
			return new JSONObject().fluentPut("_agdlst", rows);
		});

		// Red packets: counts and amounts by state
		s.on("SpStatistics/GiftStatistics", r -> {
			int[] n = new int[3];
			double[] m = new double[3];
			String expired = daysAgo(GIFT_DAYS);
			for (JSONObject g : mine("gifts", r)) {
				int k = g.getString("used") != null ? 0 : g.getString("time").compareTo(expired) < 0 ? 2 : 1;
				n[k]++;
				m[k] += g.getDoubleValue("amt");
			}
			return new JSONObject()
					.fluentPut("_numi", new JSONObject().fluentPut("toln", String.valueOf(n[0] + n[1] + n[2])).fluentPut("usedn", String.valueOf(n[0]))
							.fluentPut("unusedn", String.valueOf(n[1])).fluentPut("badn", String.valueOf(n[2])))
					.fluentPut("_amounti", new JSONObject().fluentPut("tolm", num(m[0] + m[1] + m[2])).fluentPut("usedm", num(m[0]))
							.fluentPut("unusedm", num(m[1])).fluentPut("badm", num(m[2])));
		});

		// Member grades and catering members
		s.on("SpMemberGrade/GetMemberGradeList", r -> {
			JSONArray rows = new JSONArray();
			for (JSONObject g : r.page(grades(r), PAGE))
				rows.add(copy(g, "mgid", "mgn", "rate").fluentPut("mgtit", "累计消费金额满" + g.getString("mny") + "元"));
			return new JSONObject().fluentPut("_mglst", rows).fluentPut("_pgi", pgi(grades(r).size(), r.pidx()));
		});
		s.on("SpMemberGrade/GetMemberGradeTypeList", r -> {
			JSONArray rows = new JSONArray();
			if ("1".equals(r.str("hasall")))
				rows.add(new JSONObject().fluentPut("mgn", "全部").fluentPut("mcd", ""));
			for (JSONObject t : all("memberGradeTypes"))
				rows.add(copy(t, "mgn", "mcd"));
			return new JSONObject().fluentPut("_mglst", rows);
		});
		s.on("SpMemberGrade/EditMemberGrade", this::editGrade);
		s.on("SpMemberGrade/DelMemberGrade", r -> {
			JSONObject g = own(r, "memberGrades", "mgid", "会员级别不存在");
			store.list("memberGrades").remove(g);
			for (JSONObject m : mine("cateringMembers", r))
				if (g.getString("mgid").equals(m.getString("mgid")))
					m.fluentPut("isapp", "0").remove("mgid");
			return "";
		});
		s.on("SpMemberGrade/GetMemberList", r -> {
			String mgid = r.str("mgid"), key = r.str("key").trim();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject m : mine("cateringMembers", r)) {
				JSONObject rest = store.find("restaurants", "rid", m.getString("restid"));
				String grade = grade(r, m);
				if ((mgid.isEmpty() || mgid.equals(grade)) && rest.getString("rn").contains(key))
					rows.add(new JSONObject().fluentPut("mid", m.getString("mid")).fluentPut("mn", rest.getString("rn"))
							.fluentPut("md", rest.getString("radd")).fluentPut("restid", rest.getString("rid")).fluentPut("mgid", grade)
							.fluentPut("tmny", num(m.getDoubleValue("tmny"))).fluentPut("isapp", m.getString("isapp")));
			}
			rows.sort(Comparator.comparingDouble((JSONObject m) -> m.getDoubleValue("tmny")).reversed());
			return new JSONObject().fluentPut("_mlst", r.page(rows, PAGE)).fluentPut("_pgi", pgi(rows.size(), r.pidx()));
		});
		s.on("SpMemberGrade/AppointMember", r -> {
			JSONObject g = store.find("memberGrades", "mgid", r.need("mgid", "请选择会员级别"));
			if (g == null || !acc(r).equals(g.getString("acc")))
				throw new Refusal("会员级别不存在");
			JSONObject m = r.str("mid").isEmpty() ? null : own(r, "cateringMembers", "mid", "餐饮会员不存在");
			if (m == null) {
				String rid = r.need("rid", "餐饮企业不能为空");
				if (store.find("restaurants", "rid", rid) == null)
					throw new Refusal("餐饮企业不存在");
				for (JSONObject x : mine("cateringMembers", r))
					if (rid.equals(x.getString("restid")))
						m = x;
				if (m == null)
					store.list("cateringMembers").add(m = new JSONObject().fluentPut("acc", acc(r)).fluentPut("mid", store.newId())
							.fluentPut("restid", rid).fluentPut("tmny", 0));
			}
			m.fluentPut("isapp", "1").fluentPut("mgid", g.getString("mgid"));
			return "";
		});
		s.on("SpMemberGrade/DelAppointMember", r -> {
			JSONObject m = own(r, "cateringMembers", "mid", "餐饮会员不存在");
			if (!"1".equals(m.getString("isapp")) || !r.str("mgid").equals(m.getString("mgid")))
				throw new Refusal("该会员没有指定此级别");
			m.fluentPut("isapp", "0").remove("mgid");
			return "";
		});
		s.on("SpMemberGrade/GetRestList", r -> {
			String key = r.str("key").trim();
			List<JSONObject> rows = new ArrayList<>();
			for (JSONObject x : all("restaurants"))
				if (x.getString("rn").contains(key) || x.getString("radd").contains(key))
					rows.add(x);
			return new JSONObject().fluentPut("_mlst", r.page(rows, PAGE)).fluentPut("_pgi", pgi(rows.size(), r.pidx()));
		});
	}

	/** The review-voucher setting (评论送券) of an account: isov "1" on, mny off least; GetShopHead shows it. */
	static JSONObject voucherSetting(Store store, JSONObject account) {
		JSONObject v = store.find("voucherSettings", "acc", account.getString("acc"));
		if (v == null)
			store.list("voucherSettings").add(v = new JSONObject().fluentPut("acc", account.getString("acc")).fluentPut("isov", "0")
					.fluentPut("mny", "").fluentPut("least", ""));
		return v;
	}

	private Object openVouchers(Request r) throws Refusal {
		JSONObject v = voucherSetting(store, r.account);
		if (onOff(r.str("isuse")).equals("1")) {
			double mny = atLeastOne(r.str("mny"), "抵用金额必须大于1"), least = atLeastOne(r.str("least"), "起用金额必须大于1");
			if (mny > least)
				throw new Refusal("抵用金额不能大于起用金额");
			v.fluentPut("mny", num(mny)).fluentPut("least", num(least));
		}
		v.put("isov", r.str("isuse"));
		return "";
	}

	// ---- promotions and the promotion tab's coupons

	private Object promotions(Request r, String list) throws Refusal {
		boolean dz = list.equals("dzPromotions");
		JSONArray rows = new JSONArray();
		for (JSONObject p : newestFirst(mine(list, r)))
			rows.add(copy(p, "promid", "promn", "btm", "etm", "st").fluentPut("mny", dz ? "" : p.getString("mny"))
					.fluentPut("giftn", dz ? goods(p.getString("gid")).getString("gn") : "返利" + p.getString("rmny") + "元")
					.fluentPut("giftq", dz ? p.getString("giftqty") : p.getString("rmny")).fluentPut("promt", p.getString("pqty")));
		return new JSONObject().fluentPut("_prlst", rows);
	}

	private Object editDZ(Request r) throws Refusal {
		store.requireDeposit(r.account, "1");
		JSONObject p = r.str("promid").isEmpty() ? null : own(r, "dzPromotions", "promid", "促销活动不存在");
		String promn = r.need("promn", "促销名称不能为空"), citys = cities(r);
		JSONObject g = goodsIn(r.need("gid", "请选择促销商品。"), citys);
		String gqty = count(r.str("gqty"), "促销商品数量须为正整数"), giftqty = count(r.str("giftqty"), "促销赠品数量须为正整数"),
				pqty = count(r.str("pqty"), "促销总量须为正整数");
		String[] period = period(r);
		String st = onOff(r.str("st"));
		save(r, "dzPromotions", "promid", p).fluentPut("promn", promn).fluentPut("citys", citys).fluentPut("gid", g.getString("gid"))
				.fluentPut("gqty", gqty).fluentPut("giftqty", giftqty).fluentPut("pqty", pqty).fluentPut("btm", period[0])
				.fluentPut("etm", period[1]).fluentPut("st", st);
		return "";
	}

	private Object editLJ(Request r) throws Refusal {
		store.requireDeposit(r.account, "1");
		JSONObject p = r.str("promid").isEmpty() ? null : own(r, "ljPromotions", "promid", "促销活动不存在");
		String promn = r.need("promn", "促销名称不能为空"), citys = cities(r);
		if (!r.str("type").matches("[567]"))
			throw new Refusal("请选择返利周期");
		double mny = amount(r.str("mny"), "促销金额须为大于0的数值"), rmny = amount(r.str("rmny"), "返利金额须为大于0的数值");
		if (rmny >= mny)
			throw new Refusal("返利金额须小于促销金额");
		String pqty = count(r.str("pqty"), "促销总量须为正整数");
		String[] period = period(r);
		String st = onOff(r.str("st"));
		save(r, "ljPromotions", "promid", p).fluentPut("promn", promn).fluentPut("citys", citys).fluentPut("type", Integer.parseInt(r.str("type")))
				.fluentPut("mny", num(mny)).fluentPut("rmny", num(rmny)).fluentPut("pqty", pqty).fluentPut("btm", period[0])
				.fluentPut("etm", period[1]).fluentPut("st", st);
		return "";
	}

	private Object editBrandCoupon(Request r) throws Refusal {
		JSONObject c = r.str("couponid").isEmpty() ? null : own(r, "brandCoupons", "couponid", "抵用券不存在");
		String name = r.need("couponname", "抵用券名称不能为空"), citys = cities(r);
		JSONObject g = goodsIn(r.need("gid", "请选择促销商品。"), citys);
		String gqty = count(r.str("gqty"), "商品数量须为正整数");
		double glp = amount(r.str("glp"), "商品限价须为大于0的数值"), rmny = amount(r.str("rmny"), "返利金额须为大于0的数值");
		String vdays = count(r.str("vdays"), "有效天数须为正整数"), cqty = count(r.str("cqty"), "发放总量须为正整数");
		String[] period = period(r);
		String st = onOff(r.str("st"));
		save(r, "brandCoupons", "couponid", c).fluentPut("couponname", name).fluentPut("citys", citys).fluentPut("gid", g.getString("gid"))
				.fluentPut("gqty", gqty).fluentPut("glp", num(glp)).fluentPut("rmny", num(rmny)).fluentPut("vdays", vdays).fluentPut("cqty", cqty)
				.fluentPut("btm", period[0]).fluentPut("etm", period[1]).fluentPut("st", st);
		return "";
	}

	/** A merchant coupon, or a factory coupon for goods g (its face value caps the amount). */
	private Object editCoupon(Request r, String list, JSONObject g) throws Refusal {
		JSONObject c = r.str("cid").isEmpty() ? null : own(r, list, "cid", "抵用券不存在");
		double mny = amount(r.str("mny"), "优惠金额须为大于0的数值"), cl;
		try {
			cl = Double.parseDouble(r.str("cl"));
		} catch (NumberFormatException e) {
			throw new Refusal("起用金额须为数值");
		}
		if (cl < 0)
			throw new Refusal("起用金额不能小于0");
		if (cl > 0 && mny >= cl)
			throw new Refusal("优惠金额须小于起用金额");
		if (g != null && mny > g.getDoubleValue("bmny"))
			throw new Refusal("优惠金额不能超过可用金额");
		String day = count(r.str("day"), "有效天数须为正整数");
		if (!r.str("stock").matches("\\d{1,9}"))
			throw new Refusal("库存量须为整数");
		String[] period = period(r);
		String st = onOff(r.str("st")), isnew = onOff(r.str("isnew"));
		c = save(r, list, "cid", c).fluentPut("mny", num(mny)).fluentPut("cl", num(cl)).fluentPut("day", day)
				.fluentPut("stock", String.valueOf(Integer.parseInt(r.str("stock")))).fluentPut("btm", period[0]).fluentPut("etm", period[1])
				.fluentPut("st", st).fluentPut("isnew", isnew);
		if (g != null)
			c.fluentPut("bid", g.getString("bid")).fluentPut("gid", g.getString("gid"));
		return "";
	}

	private static JSONObject coupon(JSONObject c) {
		return copy(c, "cid", "mny", "cl", "day", "isnew", "stock", "btm", "etm", "st").fluentPut("et", c.getString("etm"));
	}

	private static String faceValueNote(JSONObject g) {
		return "可用金额为该商品面值" + num(g.getDoubleValue("bmny")) + "元，优惠金额不能超过可用金额";
	}

	// ---- member grades

	/** The account's grades, lowest spend first. */
	private List<JSONObject> grades(Request r) {
		List<JSONObject> out = mine("memberGrades", r);
		out.sort(Comparator.comparingDouble(g -> g.getDoubleValue("mny")));
		return out;
	}

	/** A member's grade: the appointed one, else the highest grade its spend reaches ("" for none). */
	private String grade(Request r, JSONObject m) {
		if ("1".equals(m.getString("isapp")))
			return m.getString("mgid");
		String id = "";
		for (JSONObject g : grades(r))
			if (g.getDoubleValue("mny") <= m.getDoubleValue("tmny"))
				id = g.getString("mgid");
		return id;
	}

	private Object editGrade(Request r) throws Refusal {
		JSONObject g = r.str("mgid").isEmpty() ? null : own(r, "memberGrades", "mgid", "会员级别不存在");
		JSONObject type = store.find("memberGradeTypes", "mcd", r.need("mcd", "请选择级别类型"));
		if (type == null)
			throw new Refusal("级别类型不存在");
		double mny, rate;
		try {
			mny = Double.parseDouble(r.str("mny"));
		} catch (NumberFormatException e) {
			mny = -1;
		}
		if (mny < 0)
			throw new Refusal("级别金额须为不小于0的数值");
		try {
			rate = Double.parseDouble(r.str("rate"));
		} catch (NumberFormatException e) {
			rate = -1;
		}
		if (rate <= 0 || rate > 10)
			throw new Refusal("折扣为大于0小于等于10的数值");
		for (JSONObject x : grades(r))
			if (x != g && x.getDoubleValue("mny") == mny)
				throw new Refusal("已有级别金额相同的会员级别");
		save(r, "memberGrades", "mgid", g).fluentPut("mcd", type.getString("mcd")).fluentPut("mgn", type.getString("mgn"))
				.fluentPut("mny", num(mny)).fluentPut("rate", num(rate));
		return "";
	}

	// ---- shared checks and lookups

	private static String acc(Request r) {
		return r.account.getString("acc");
	}

	private List<JSONObject> all(String list) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : store.list(list))
			out.add((JSONObject) o);
		return out;
	}

	private List<JSONObject> mine(String list, Request r) {
		List<JSONObject> out = new ArrayList<>();
		for (JSONObject o : all(list))
			if (acc(r).equals(o.getString("acc")))
				out.add(o);
		return out;
	}

	private static List<JSONObject> newestFirst(List<JSONObject> items) {
		Collections.reverse(items);
		return items;
	}

	/** The account's record whose key is the request's value of that key. */
	private JSONObject own(Request r, String list, String key, String missing) throws Refusal {
		for (JSONObject o : mine(list, r))
			if (r.str(key).equals(o.getString(key)))
				return o;
		throw new Refusal(missing);
	}

	/** The record to write: the one found, or a new one of the account added to the list. */
	private JSONObject save(Request r, String list, String key, JSONObject found) {
		if (found != null)
			return found;
		JSONObject o = new JSONObject().fluentPut("acc", acc(r)).fluentPut(key, store.newId());
		store.list(list).add(o);
		return o;
	}

	private Object remove(Request r, String list, String key, String missing) throws Refusal {
		store.list(list).remove(own(r, list, key, missing));
		return "";
	}

	private static JSONObject copy(JSONObject from, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys)
			o.put(k, from.get(k));
		return o;
	}

	private JSONObject goods(String gid) throws Refusal {
		JSONObject g = store.find("promotionGoods", "gid", gid);
		if (g == null)
			throw new Refusal("商品不存在");
		return g;
	}

	/** A factory good that is sold in one of the cities (any, for -1). */
	private JSONObject goodsIn(String gid, String citys) throws Refusal {
		JSONObject g = goods(gid);
		List<String> ids = split(citys);
		if (!ids.contains("-1") && Collections.disjoint(ids, g.getJSONArray("citys").toJavaList(String.class)))
			throw new Refusal("所选商品不在促销城市销售");
		return g;
	}

	/** The request's cities: picked city codes, or -1 for every city. */
	private String cities(Request r) throws Refusal {
		List<String> ids = split(r.need("citys", "请选择促销支持城市。"));
		for (String id : ids)
			if (!id.equals("-1") && store.find("cities", "ac", id) == null)
				throw new Refusal("城市不存在");
		return String.join(",", ids);
	}

	private String cityNames(String citys) {
		List<String> names = new ArrayList<>();
		for (String id : split(citys))
			names.add(id.equals("-1") ? "不限城市" : store.find("cities", "ac", id).getString("an"));
		return String.join(",", names);
	}

	private static List<String> split(String ids) {
		List<String> out = new ArrayList<>();
		for (String id : ids.split(","))
			if (!id.trim().isEmpty())
				out.add(id.trim());
		return out;
	}

	private static JSONArray joined(JSONObject storm) {
		JSONArray a = storm.getJSONArray("openAccs");
		if (a == null)
			storm.put("openAccs", a = new JSONArray());
		return a;
	}

	/** A start and end time ("yyyy-MM-dd HH:mm:ss"), the end not before the start. */
	private static String[] period(Request r) throws Refusal {
		String btm = r.need("btm", "请选择开始时间"), etm = r.need("etm", "请选择结束时间");
		SimpleDateFormat f = new SimpleDateFormat(TIME);
		f.setLenient(false);
		try {
			if (f.parse(etm).before(f.parse(btm)))
				throw new Refusal("结束时间不能早于开始时间");
		} catch (ParseException e) {
			throw new Refusal("时间格式错误");
		}
		return new String[] { btm, etm };
	}

	private static String onOff(String v) throws Refusal {
		if (!v.equals("0") && !v.equals("1"))
			throw new Refusal("状态错误");
		return v;
	}

	private static String count(String text, String message) throws Refusal {
		if (!text.trim().matches("0*[1-9]\\d{0,8}"))
			throw new Refusal(message);
		return String.valueOf(Integer.parseInt(text.trim()));
	}

	private static double amount(String text, String message) throws Refusal {
		try {
			double v = Double.parseDouble(text);
			if (v > 0)
				return v;
		} catch (NumberFormatException e) {
		}
		throw new Refusal(message);
	}

	private static double atLeastOne(String text, String message) throws Refusal {
		double v = amount(text, message);
		if (v < 1)
			throw new Refusal(message);
		return v;
	}

	/** A number as people write it: 5, 9.5, 12.25. */
	private static String num(double v) {
		return new java.math.BigDecimal(String.valueOf(v)).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}


	private static JSONObject pgi(int total, int pidx) {
		return new JSONObject().fluentPut("pidx", pidx).fluentPut("psize", PAGE).fluentPut("pcnt", Math.max(1, (total + PAGE - 1) / PAGE))
				.fluentPut("tcnt", total);
	}

	private int monthSales(String gdid) {
		String since = daysAgo(29).substring(0, 10);
		int n = 0;
		for (JSONObject l : all("sales"))
			if (gdid.equals(l.getString("gdid")) && l.getString("time") != null && l.getString("time").compareTo(since) >= 0)
				n += l.getIntValue("qut");
		return n;
	}

	private static String daysAgo(int days) {
		return new SimpleDateFormat(TIME).format(new Date(System.currentTimeMillis() - days * 86400000L));
	}
}
