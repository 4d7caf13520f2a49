/* Part of the backend stand-in: the calls of the 我的 tab (account, addresses, money, deposits). */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

/**
 * The merchant's own account (seed "merchants": name, photo, tpn, cre, balance, cashable = the
 * sales income not yet withdrawn when seeded, paidModules), addresses (seed "addresses", by "acc",
 * areas from seed "areas"), the money flow (list "flows", shared through Store.addFlow; the
 * balance after each line is worked back from the current balance), withdrawals ("cashApplications",
 * channels in seed "toCash"), deposits (modules in seed "modules", each with the state codes the
 * app asks for in "codes"; payments in "deposits"), monthly ad fees (seed "adPlans") and marks
 * (the suppliers helper's "purchaseMarks", read with its "suppliers" and "supplierGoods").
 */
class MyEndpoints {

	static final int PAGE = 10;

	private final Store store;

	MyEndpoints(Store store) {
		this.store = store;
	}

	void register(BackendServer s) {
		s.on("BrandMember/GetMemberInfo", r -> {
			JSONObject a = r.account;
			JSONObject data = new JSONObject().fluentPut("img", r.url(str(a, "photo"))).fluentPut("nik", str(a, "name"))
					.fluentPut("acc", str(a, "acc")).fluentPut("cre", str(a, "cre")).fluentPut("tpn", str(a, "tpn"))
					.fluentPut("toln", "0").fluentPut("tolm", "0.00");
			data.putAll(OrderEndpoints.salesSummary(store, a));
			return data;
		});
		s.on("BrandMember/UpdateShopName", r -> {
			r.account.put("name", r.need("name", "店铺名不能为空"));
			return "";
		});
		s.on("Member/UpdatePassword", r -> {
			if (!r.str("opw").equalsIgnoreCase(str(r.account, "pw")))
				throw new Refusal("原密码错误");
			String npw = r.str("npw");
			if (npw.isEmpty() || npw.equalsIgnoreCase(AccountEndpoints.md5("")))
				throw new Refusal("新密码不能为空");
			r.account.put("pw", npw);
			return "";
		});
		s.on("Member/UpdatePhoto", r -> {
			byte[] img = r.files.get("file");
			if (img == null || img.length == 0)
				throw new Refusal("请选择头像图片");
			String name = "head_" + str(r.account, "acc") + "_" + store.newId() + ".png";
			store.files.put(name, img);
			r.account.put("photo", "/cktx/file/" + name);
			return r.url("/cktx/file/" + name);
		});
		s.on("BrandMember/GetBalance4Expenses", this::expenses);
		s.on("BrandMember/GetBalance4Income", r -> {
			double[] orders = monthOrders(r.account);
			return month().fluentPut("odmny", money(orders[0] - orders[1]));
		});
		s.on("BrandMember/GetMarkMerchantList", this::markedShops);
		s.on("BrandMember/GetMarkGoodsList", this::markedGoods);

		s.on("MemberAddress/GetAddressList", this::addresses);
		s.on("MemberAddress/SetDefaultAddress", r -> {
			JSONObject chosen = address(r);
			for (JSONObject a : mine("addresses", r.account))
				a.put("def", a == chosen ? "1" : "0");
			return "";
		});
		s.on("MemberAddress/EditAddress", this::editAddress);
		s.on("Area/GetAllList", r -> new JSONObject().fluentPut("_alst", store.list("areas")));

		// A module whose deposit isn't paid answers result 3 (the app opens DepositActivity); state "1": paid, "0": none needed.
		s.on("MemberDeposit/GetDepositStateV2", r -> {
			List<JSONObject> modules = modules(r.need("moduleid", "请选择功能模块"));
			for (JSONObject m : modules)
				store.requireDeposit(r.account, m.getString("module_id"));
			return new JSONObject().fluentPut("moduleid", r.str("moduleid")).fluentPut("state", modules.isEmpty() ? "0" : "1");
		});
		s.on("MemberDeposit/GetDeposit", this::deposit);
		s.on("MemberDeposit/PayDeposit", this::payDeposit);
		s.on("MemberDeposit/DepositPayList", r -> {
			String id = r.str("moduleid");
			JSONArray rows = new JSONArray();
			for (JSONObject d : newestFirst(mine("deposits", r.account)))
				if (id.isEmpty() || "B_ALL".equals(id) || d.getJSONArray("modules").contains(id))
					rows.add(new JSONObject().fluentPut("pdid", d.getString("pdid")).fluentPut("ptp", d.getString("ptp"))
							.fluentPut("mny", d.getString("mny")).fluentPut("state", d.getString("state"))
							.fluentPut("_detaillst", d.getJSONArray("_detaillst")));
			return new JSONObject().fluentPut("_paylst", rows);
		});
		s.on("MemberDeposit/RePayDeposit", r -> {
			String pdid = r.need("pdid", "请选择保证金订单");
			JSONObject d = null;
			for (JSONObject x : mine("deposits", r.account))
				if (x.getString("pdid").equals(pdid))
					d = x;
			if (d == null)
				throw new Refusal("保证金订单不存在");
			if ("1".equals(d.getString("state")))
				throw new Refusal("该保证金已付款");
			JSONObject paying = d;
			JSONObject account = r.account;
			JSONObject out = pay(r.account, d.getString("ptp"), d.getDoubleValue("mny"), "缴纳保证金", d.getString("pdid"),
					() -> depositPaid(account, paying));
			return out.fluentPut("paytype", d.getString("ptp"));
		});
		s.on("MemberDeposit/ReturnDeposit", r -> {
			String id = r.str("moduleid");
			List<JSONObject> paid = new ArrayList<>();
			for (JSONObject d : mine("deposits", r.account))
				if ("1".equals(d.getString("state")) && d.getString("refund") == null
						&& (id.isEmpty() || "B_ALL".equals(id) || d.getJSONArray("modules").contains(id)))
					paid.add(d);
			// The app shows the message of result 10000 only: the answer to a refund request is such a notice.
			if (paid.isEmpty())
				throw new Refusal(10000, "您没有可退还的保证金");
			for (JSONObject d : paid)
				d.put("refund", Store.now());
			throw new Refusal(10000, "退还申请已提交，审核通过后保证金退回余额");
		});

		s.on("BrandMerchant/GetRechargeInfo", r -> new JSONObject().fluentPut("rmny", money(r.account.getDoubleValue("balance")))
				.fluentPut("_ptlst", new JSONArray().fluentAdd(channel("2", "支付宝")).fluentAdd(channel("3", "微信支付"))));
		s.on("BrandMerchant/PayRecharge", r -> {
			String paytp = r.str("paytp");
			if (!"2".equals(paytp) && !"3".equals(paytp))
				throw new Refusal("请选择支付方式");
			double mny = amount(r.str("mny"), "充值金额必须大于0");
			JSONObject account = r.account;
			return pay(account, paytp, mny, "充值", "R" + store.newId(), () -> {
				account.put("balance", round(account.getDoubleValue("balance") + mny));
				flow(account, mny, "充值", "1");
			});
		});
		s.on("BrandMerchant/GetToCashInfo", r -> new JSONObject().fluentPut("tcmny", money(cashable(r.account)))
				.fluentPut("tcmsg", store.root.getJSONObject("toCash").getString("msg"))
				.fluentPut("_ptlst", store.root.getJSONObject("toCash").getJSONArray("channels")));
		s.on("BrandMerchant/ApplyToCash", this::applyToCash);
		s.on("BrandMerchant/GetFlowTypeList", r -> {
			JSONArray types = new JSONArray();
			if ("1".equals(r.str("hasall")))
				types.add(new JSONObject().fluentPut("ftcd", "0").fluentPut("ftn", "全部"));
			types.addAll(store.list("flowTypes"));
			return new JSONObject().fluentPut("_ftlst", types);
		});
		s.on("BrandMerchant/GetFlowList", this::flows);
	}

	// ---- account ----

	private static String str(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v;
	}

	private static String money(double v) {
		return String.format("%.2f", v);
	}

	private static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	private static double amount(String text, String message) throws Refusal {
		try {
			double v = Double.parseDouble(text);
			if (v > 0)
				return round(v);
		} catch (NumberFormatException e) {
		}
		throw new Refusal(message);
	}

	/** The items of a list that belong to the account, in stored order. */
	private List<JSONObject> mine(String list, JSONObject account) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : store.list(list))
			if (str((JSONObject) o, "acc").equals(str(account, "acc")))
				out.add((JSONObject) o);
		return out;
	}

	private static <T> List<T> newestFirst(List<T> items) {
		List<T> out = new ArrayList<>(items);
		Collections.reverse(out);
		return out;
	}

	private static JSONObject page(List<?> all, Request r, String key) {
		JSONArray rows = new JSONArray();
		rows.addAll(r.page(all, PAGE));
		return new JSONObject().fluentPut(key, rows).fluentPut("_pgi", new JSONObject().fluentPut("pidx", r.pidx())
				.fluentPut("pcnt", Math.max(1, (all.size() + PAGE - 1) / PAGE)).fluentPut("tcnt", all.size()));
	}

	// ---- money: settlement, flow, top-up, withdrawal ----

	/** This month's settlement period: its first day to today. */
	private static JSONObject month() {
		SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
		Calendar c = Calendar.getInstance();
		String today = f.format(c.getTime());
		c.set(Calendar.DAY_OF_MONTH, 1);
		return new JSONObject().fluentPut("dts", f.format(c.getTime())).fluentPut("dte", today);
	}

	/** When a settled sales order (orders helper's "orders", state 7) was settled: its settle time, else its arrival or order time. */
	private static String settled(JSONObject o) {
		return !"7".equals(o.getString("state")) ? "" : o.getString("stltm") != null ? o.getString("stltm")
				: o.getString("arvtm") != null ? o.getString("arvtm") : str(o, "odt");
	}

	/** The account's sales orders settled this month: { what the buyers paid, the deliverers' commission }. */
	private double[] monthOrders(JSONObject account) {
		String month = new SimpleDateFormat("yyyy-MM").format(new java.util.Date());
		double total = 0, coms = 0;
		for (JSONObject o : mine("orders", account))
			if (settled(o).startsWith(month)) {
				total += OrderEndpoints.paym(o);
				coms += o.getDoubleValue("coms");
			}
		return new double[] { round(total), round(coms) };
	}

	private Object expenses(Request r) {
		double[] orders = monthOrders(r.account);
		JSONObject ads = new JSONObject();
		for (String kind : new String[] { "sad", "htad", "idad", "sidad" })
			ads.put(kind, money(0));
		for (JSONObject plan : mine("adPlans", r.account))
			ads.put(plan.getString("kind"), money(plan.getDoubleValue("fee")));
		return month().fluentPut("_odfi", new JSONObject().fluentPut("tolmny", money(orders[0]))
				.fluentPut("odcoms", money(orders[1])).fluentPut("coms", money(orders[1]))).fluentPut("_adfi", ads);
	}

	/**
	 * What may be withdrawn: the seeded sales income not yet withdrawn ("cashable"), plus the
	 * income of the orders settled since (with a settle time), less the withdrawals applied for,
	 * as far as the balance holds it.
	 */
	private double cashable(JSONObject account) {
		double v = account.getDoubleValue("cashable");
		for (JSONObject o : mine("orders", account))
			if (!settled(o).isEmpty() && o.getString("stltm") != null)
				v += OrderEndpoints.paym(o) - o.getDoubleValue("coms");
		for (JSONObject c : mine("cashApplications", account))
			v -= c.getDoubleValue("mny");
		return round(Math.max(0, Math.min(v, account.getDoubleValue("balance"))));
	}

	/** A flow line with its type code (flowTypes); lines others add by Store.addFlow are typed by their sign. */
	private void flow(JSONObject account, double signed, String title, String ftcd) {
		store.addFlow(account, signed, title);
		JSONArray flows = store.list("flows");
		flows.getJSONObject(flows.size() - 1).put("ftcd", ftcd);
	}

	private Object flows(Request r) {
		String ftcd = r.str("ftcd");
		List<JSONObject> rows = new ArrayList<>();
		double bal = r.account.getDoubleValue("balance");
		for (JSONObject f : newestFirst(mine("flows", r.account))) {
			double amount = f.getDoubleValue("amount");
			String type = f.getString("ftcd") != null ? f.getString("ftcd") : amount < 0 ? "3" : "4";
			if (ftcd.isEmpty() || "0".equals(ftcd) || ftcd.equals(type))
				rows.add(new JSONObject().fluentPut("title", f.getString("title")).fluentPut("time", f.getString("time"))
						.fluentPut("bal", money(bal)).fluentPut("balch", money(amount)));
			bal = round(bal - amount);
		}
		return page(rows, r, "_fllst");
	}

	private Object applyToCash(Request r) throws Refusal {
		JSONObject channel = null;
		for (Object o : store.root.getJSONObject("toCash").getJSONArray("channels"))
			if (((JSONObject) o).getString("ptid").equals(r.str("ptid")))
				channel = (JSONObject) o;
		if (channel == null)
			throw new Refusal("请选择提现方式");
		double mny = amount(r.str("mny"), "提现金额必须大于0");
		JSONObject a = r.account;
		if (mny > cashable(a))
			throw new Refusal("输入金额超过可提现金额 " + money(cashable(a)) + " 元");
		a.put("balance", round(a.getDoubleValue("balance") - mny));
		flow(a, -mny, "提现申请(" + channel.getString("ptn") + ")", "2");
		store.list("cashApplications").add(new JSONObject().fluentPut("id", store.newId()).fluentPut("acc", str(a, "acc"))
				.fluentPut("ptid", channel.getString("ptid")).fluentPut("mny", mny).fluentPut("state", "0")
				.fluentPut("time", Store.now()));
		return "";
	}

	private static JSONObject channel(String id, String name) {
		return new JSONObject().fluentPut("ptid", id).fluentPut("ptn", name);
	}

	/** Pay type 1 pays from the balance now; 2 and 3 give the provider's pay info and wait for Order/PayNotify. */
	private JSONObject pay(JSONObject account, String paytp, double amount, String title, String code, Runnable paid)
			throws Refusal {
		JSONObject out = new JSONObject().fluentPut("ordercodes", code).fluentPut("ali_pm", "");
		String fee = money(amount);
		if ("1".equals(paytp)) {
			store.payFromBalance(account, amount, title);
			paid.run();
		} else if ("2".equals(paytp)) {
			out.put("ali_pm", "out_trade_no=\"" + code + "\"&subject=\"" + title + "\"&total_fee=\"" + fee + "\"");
			store.awaiting.put(code, paid);
		} else if ("3".equals(paytp)) {
			// As in the 资讯 payment, the WeChat appid and partner id are fixed, and the sign is
			// only an MD5 of the code and fee, not the merchant-key signature over all parameters
			// that WeChat Pay checks.
			out.put("wx_pm", new JSONObject().fluentPut("appid", "wx-standin").fluentPut("partid", "1000000")
					.fluentPut("ppid", "wx" + code).fluentPut("nons", code)
					.fluentPut("tsp", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("pag", "Sign=WXPay")
					.fluentPut("sign", AccountEndpoints.md5(code + fee)));
			store.awaiting.put(code, paid);
		} else {
			throw new Refusal("请选择支付方式");
		}
		return out;
	}

	// ---- deposits ----

	/** The modules a module id, a state code ("codes") or "B_ALL" names. */
	private List<JSONObject> modules(String id) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : store.list("modules")) {
			JSONObject m = (JSONObject) o;
			JSONArray codes = m.getJSONArray("codes");
			if ("B_ALL".equals(id) || id.equals(m.getString("module_id")) || codes != null && codes.contains(id))
				out.add(m);
		}
		return out;
	}

	private static boolean paid(JSONObject account, JSONObject module) {
		JSONArray paid = account.getJSONArray("paidModules");
		return paid != null && paid.contains(module.getString("module_id"));
	}

	/** The deposit items still to pay among the named modules, with their categories and brands. */
	private Object deposit(Request r) throws Refusal {
		String id = r.need("moduleid", "请选择功能模块");
		List<JSONObject> modules = modules(id);
		if (modules.isEmpty())
			throw new Refusal("保证金项目不存在");
		JSONArray types = new JSONArray(), brands = new JSONArray(), items = new JSONArray();
		for (JSONObject m : modules)
			if (!paid(r.account, m)) {
				addNew(types, m.getJSONArray("_types"), "tpid");
				addNew(brands, m.getJSONArray("_brands"), "brid");
				items.addAll(m.getJSONArray("_items"));
			}
		return new JSONObject().fluentPut("_types", types).fluentPut("_brands", brands).fluentPut("_items", items)
				.fluentPut("upaytps", "1,2,3").fluentPut("paytp", "1");
	}

	private static void addNew(JSONArray to, JSONArray from, String key) {
		for (Object o : from) {
			boolean known = false;
			for (Object t : to)
				known |= ((JSONObject) t).getString(key).equals(((JSONObject) o).getString(key));
			if (!known)
				to.add(o);
		}
	}

	private Object payDeposit(Request r) throws Refusal {
		String id = r.need("moduleid", "请选择功能模块");
		JSONArray detail = new JSONArray(), moduleIds = new JSONArray();
		double total = 0;
		boolean needType = false, needBrand = false;
		for (String mnyid : r.need("mnyids", "请选择保证金金额").split(","))
			for (JSONObject m : modules(id))
				for (Object i : m.getJSONArray("_items"))
					for (Object o : ((JSONObject) i).getJSONArray("_mnylst")) {
						JSONObject option = (JSONObject) o;
						if (!option.getString("mnyid").equals(mnyid))
							continue;
						if (paid(r.account, m))
							throw new Refusal(m.getString("module_title") + "保证金已缴纳");
						detail.add(new JSONObject().fluentPut("name", ((JSONObject) i).getString("name"))
								.fluentPut("mny", option.getString("mny")).fluentPut("desc", option.getString("desc")));
						total += option.getDoubleValue("mny");
						if (!moduleIds.contains(m.getString("module_id")))
							moduleIds.add(m.getString("module_id"));
						needType |= !m.getJSONArray("_types").isEmpty();
						needBrand |= !m.getJSONArray("_brands").isEmpty();
					}
		if (detail.size() != r.str("mnyids").split(",").length)
			throw new Refusal("保证金金额不存在");
		if (needType && r.str("tpid").isEmpty())
			throw new Refusal("请选择品类");
		if (needBrand && r.str("brid").isEmpty())
			throw new Refusal("请选择品牌");
		JSONObject d = new JSONObject().fluentPut("pdid", "D" + store.newId()).fluentPut("acc", str(r.account, "acc"))
				.fluentPut("ptp", r.str("paytp")).fluentPut("mny", money(total)).fluentPut("state", "0")
				.fluentPut("modules", moduleIds).fluentPut("tpid", r.str("tpid")).fluentPut("brid", r.str("brid"))
				.fluentPut("_detaillst", detail).fluentPut("time", Store.now());
		JSONObject account = r.account;
		JSONObject out = pay(account, r.str("paytp"), total, "缴纳保证金", d.getString("pdid"), () -> depositPaid(account, d));
		store.list("deposits").add(d);
		return out;
	}

	private void depositPaid(JSONObject account, JSONObject d) {
		d.put("state", "1");
		JSONArray paid = account.getJSONArray("paidModules");
		if (paid == null)
			account.put("paidModules", paid = new JSONArray());
		for (Object m : d.getJSONArray("modules"))
			if (!paid.contains(m))
				paid.add(m);
	}

	// ---- addresses ----

	/** Usable addresses (_ulst) lie in the merchant's city; the others (_uulst) can't be delivered to. */
	private Object addresses(Request r) {
		JSONArray usable = new JSONArray(), unusable = new JSONArray();
		for (JSONObject a : mine("addresses", r.account)) {
			JSONObject row = new JSONObject();
			for (String k : new String[] { "aid", "pes", "pho", "addr", "ac", "an", "def" })
				row.put(k, str(a, k));
			(str(r.account, "city").equals(cityOf(str(a, "ac"))) ? usable : unusable).add(row);
		}
		return new JSONObject().fluentPut("_ulst", usable).fluentPut("_uulst", unusable);
	}

	/** The city id of an area id (a city or one of its districts), or null when the area is unknown. */
	private String cityOf(String ac) {
		for (Object p : store.list("areas"))
			for (Object c : ((JSONObject) p).getJSONArray("_citylst")) {
				JSONObject city = (JSONObject) c;
				if (city.getString("cityid").equals(ac))
					return ac;
				for (Object d : city.getJSONArray("_distlst"))
					if (((JSONObject) d).getString("distid").equals(ac))
						return city.getString("cityid");
			}
		return null;
	}

	private JSONObject address(Request r) throws Refusal {
		String aid = r.need("aid", "请选择地址");
		for (JSONObject a : mine("addresses", r.account))
			if (aid.equals(a.getString("aid")))
				return a;
		throw new Refusal("地址不存在");
	}

	/** An empty aid adds an address (the first one is the default), otherwise it changes that one. */
	private Object editAddress(Request r) throws Refusal {
		JSONObject a = r.str("aid").isEmpty() ? null : address(r);
		String pes = r.need("pes", "收件人姓名不能为空");
		String pho = r.need("pho", "联系号码不能为空");
		String ac = r.need("ac", "所在地区不能为空");
		if (cityOf(ac) == null)
			throw new Refusal("所在地区不存在");
		String addr = r.need("addr", "详细地址不能为空");
		if (a == null) {
			a = new JSONObject().fluentPut("aid", store.newId()).fluentPut("acc", str(r.account, "acc"))
					.fluentPut("def", mine("addresses", r.account).isEmpty() ? "1" : "0");
			store.list("addresses").add(a);
		}
		a.fluentPut("pes", pes).fluentPut("pho", pho).fluentPut("ac", ac).fluentPut("an", r.str("an")).fluentPut("addr", addr);
		return new JSONObject().fluentPut("aid", a.getString("aid"));
	}

	// ---- marks (the suppliers helper's follows) ----

	private List<String> marked(JSONObject account, String key) {
		List<String> ids = new ArrayList<>();
		for (JSONObject m : newestFirst(mine("purchaseMarks", account)))
			if (m.getString(key) != null && !ids.contains(m.getString(key)))
				ids.add(m.getString(key));
		return ids;
	}

	private Object markedShops(Request r) {
		List<JSONObject> rows = new ArrayList<>();
		for (String spid : marked(r.account, "spid")) {
			JSONObject sp = store.find("suppliers", "spid", spid);
			if (sp == null)
				continue;
			int goods = 0;
			for (Object g : store.list("supplierGoods"))
				if (spid.equals(((JSONObject) g).getString("spid")))
					goods++;
			rows.add(new JSONObject().fluentPut("spid", spid).fluentPut("apurl", r.url(sp.getString("lourl")))
					.fluentPut("spn", sp.getString("spn")).fluentPut("spaddr", str(sp, "spaddr"))
					.fluentPut("gtol", String.valueOf(goods)).fluentPut("spcre", str(sp, "spcre"))
					.fluentPut("status", str(sp, "status")));
		}
		return page(rows, r, "_splst");
	}

	private Object markedGoods(Request r) {
		List<JSONObject> rows = new ArrayList<>();
		for (String gdid : marked(r.account, "gdid")) {
			JSONObject g = store.find("supplierGoods", "gdid", gdid);
			if (g == null)
				continue;
			JSONArray skus = g.getJSONArray("_skulst");
			JSONObject sku = skus == null || skus.isEmpty() ? new JSONObject() : skus.getJSONObject(0);
			JSONObject row = new JSONObject().fluentPut("gdid", gdid).fluentPut("gdn", g.getString("gdn"))
					.fluentPut("spec", str(g, "spec")).fluentPut("gpurl", r.url(g.getString("gpurl"))).fluentPut("ats", str(g, "at"))
					.fluentPut("cp", str(sku, "cp")).fluentPut("pp", str(sku, "mp")).fluentPut("unit", str(sku, "unit"))
					.fluentPut("_skulst", skus == null ? new JSONArray() : skus);
			rows.add(row);
		}
		return page(rows, r, "_gdlst");
	}
}
