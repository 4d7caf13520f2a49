/* Part of the backend stand-in: the calls of the 资讯 tab (articles and packages). */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

/**
 * Articles by type (seed "infoTypes", "articles"), read in pages of ten; the merchant buys an
 * article alone (pay type 1 balance, 2 Alipay, 3 WeChat) or from a package quota (seed
 * "infoQuota": acc, num), and buys package price options (seed "packages") that add to that
 * quota. What was bought is in "infoPurchases" (acc, infoid, paytp, ordercode, time). Each
 * article's content is served as the page /cktx/page/info_ID.
 */
class InformationEndpoints {

	static final int PAGE = 10;
	static final String PAYTYPES = "1,2,3";

	private final Store store;

	InformationEndpoints(Store store) {
		this.store = store;
	}

	void register(BackendServer s) {
		JSONObject pages = store.root.getJSONObject("pages");
		for (Object o : store.list("articles"))
			pages.put("info_" + ((JSONObject) o).getString("infoid"), ((JSONObject) o).getString("content"));

		s.on("Information/GetInformationType", r -> {
			JSONArray types = new JSONArray();
			for (Object o : store.list("infoTypes")) {
				JSONObject t = (JSONObject) o;
				types.add(new JSONObject().fluentPut("tpid", t.getString("tpid")).fluentPut("tpn", t.getString("tpn"))
						.fluentPut("num", String.valueOf(ofType(t.getString("tpid")).size())));
			}
			return new JSONObject().fluentPut("_tplst", types);
		});
		s.on("Information/GetInformationList", this::list);
		s.on("Information/GetInformationDetail", r -> {
			JSONObject a = article(r);
			JSONObject info = row(r, a);
			info.put("content", r.url("/cktx/page/info_" + a.getString("infoid")));
			int quota = quota(r.account);
			info.put("msg", bought(r.account, a) ? "您已购买此资讯，您的顾客均可看到，快分享给他们吧"
					: "本资讯售价￥" + a.getString("price") + "，购买后您的顾客均可看到" + (quota > 0 ? "；套餐包剩余" + quota + "篇" : ""));
			return new JSONObject().fluentPut("_info", info);
		});
		s.on("Information/GetInformationPayInfo", r -> {
			unbought(r);
			return new JSONObject().fluentPut("upaytps", PAYTYPES).fluentPut("paytp", "1");
		});
		s.on("Information/BuyInformation", this::buy);
		s.on("Information/GetPackageList", r -> {
			JSONArray items = new JSONArray();
			for (Object o : store.list("packages")) {
				JSONObject p = (JSONObject) o;
				JSONArray money = new JSONArray();
				for (Object m : p.getJSONArray("_mnylst")) {
					JSONObject j = (JSONObject) m;
					money.add(new JSONObject().fluentPut("mnyid", j.getString("mnyid")).fluentPut("mny", j.getString("mny"))
							.fluentPut("desc", j.getString("desc")));
				}
				items.add(new JSONObject().fluentPut("name", p.getString("name")).fluentPut("desc", p.getString("desc"))
						.fluentPut("_mnylst", money));
			}
			return new JSONObject().fluentPut("title", "资讯套餐包")
					.fluentPut("desc", "套餐包每篇可抵一次单篇购买，您当前剩余" + quota(r.account) + "篇")
					.fluentPut("_items", items).fluentPut("upaytps", PAYTYPES).fluentPut("paytp", "1");
		});
		s.on("Information/PayPackage", this::payPackage);
	}

	private List<JSONObject> ofType(String tpid) {
		List<JSONObject> out = new ArrayList<>();
		for (Object o : store.list("articles"))
			if (((JSONObject) o).getString("tpid").equals(tpid))
				out.add((JSONObject) o);
		out.sort((a, b) -> b.getString("time").compareTo(a.getString("time")));
		return out;
	}

	/** A page of ten articles of a type, newest first, with the type's banner articles. */
	private Object list(Request r) throws Refusal {
		String tpid = r.need("tpid", "请选择资讯类型");
		if (store.find("infoTypes", "tpid", tpid) == null)
			throw new Refusal("资讯类型不存在");
		List<JSONObject> all = ofType(tpid);
		int from = (r.pidx() - 1) * PAGE;
		JSONArray rows = new JSONArray();
		JSONArray ads = new JSONArray();
		for (int i = 0; i < all.size(); i++) {
			JSONObject a = all.get(i);
			if (i >= from && i < from + PAGE)
				rows.add(row(r, a));
			if (a.getString("banner") != null)
				ads.add(new JSONObject().fluentPut("adpurl", r.url(a.getString("banner"))).fluentPut("adinfoid", a.getString("infoid")));
		}
		return new JSONObject().fluentPut("_infolst", rows).fluentPut("_adlst", ads);
	}

	/** The keys the list row and the detail read for one article, as this merchant sees it. */
	private JSONObject row(Request r, JSONObject a) {
		JSONObject j = new JSONObject();
		for (String k : new String[] { "infoid", "tpid", "title", "subtitle", "author", "time", "source", "price" })
			j.put(k, a.getString(k));
		j.put("authoricon", r.url(a.getString("authoricon")));
		j.put("picture", r.url(a.getString("picture")));
		j.put("sharenum", a.getString("sharenum"));
		j.put("state", bought(r.account, a) ? "1" : "0");
		j.put("stateicon", r.url("/cktx/file/info_buy.png"));
		j.put("avapagnum", String.valueOf(quota(r.account)));
		j.put("sharetitle", a.getString("title"));
		j.put("sharetext", a.getString("subtitle"));
		j.put("shareurl", r.url("/cktx/page/info_" + a.getString("infoid")));
		j.put("sharepic", r.url(a.getString("picture")));
		return j;
	}

	private JSONObject article(Request r) throws Refusal {
		JSONObject a = store.find("articles", "infoid", r.need("infoid", "请选择资讯"));
		if (a == null)
			throw new Refusal("资讯不存在");
		return a;
	}

	private JSONObject unbought(Request r) throws Refusal {
		JSONObject a = article(r);
		if (bought(r.account, a))
			throw new Refusal("您已购买此资讯");
		return a;
	}

	private boolean bought(JSONObject account, JSONObject a) {
		for (Object o : store.list("infoPurchases")) {
			JSONObject p = (JSONObject) o;
			if (p.getString("acc").equals(account.getString("acc")) && p.getString("infoid").equals(a.getString("infoid")))
				return true;
		}
		return false;
	}

	private JSONObject quotaOf(JSONObject account) {
		JSONObject q = store.find("infoQuota", "acc", account.getString("acc"));
		if (q == null) {
			q = new JSONObject().fluentPut("acc", account.getString("acc")).fluentPut("num", 0);
			store.list("infoQuota").add(q);
		}
		return q;
	}

	private int quota(JSONObject account) {
		return quotaOf(account).getIntValue("num");
	}

	private void record(JSONObject account, JSONObject a, String paytp, String code) {
		if (!bought(account, a))
			store.list("infoPurchases").add(new JSONObject().fluentPut("acc", account.getString("acc"))
					.fluentPut("infoid", a.getString("infoid")).fluentPut("paytp", paytp).fluentPut("ordercode", code)
					.fluentPut("time", Store.now()));
	}

	/** One article: from the package quota (ispackage "1"), or paid alone by the pay type. */
	private Object buy(Request r) throws Refusal {
		JSONObject a = unbought(r);
		JSONObject account = r.account;
		if ("1".equals(r.str("ispackage"))) {
			JSONObject q = quotaOf(account);
			if (q.getIntValue("num") <= 0)
				throw new Refusal("套餐包余量不足，请先购买套餐包");
			q.put("num", q.getIntValue("num") - 1);
			record(account, a, "package", "");
			return "";
		}
		String code = "IF" + store.newId();
		return pay(r, a.getDoubleValue("price"), "购买资讯：" + a.getString("title"), code, () -> record(account, a, r.str("paytp"), code));
	}

	/** Package price options (mnyids, one or more): their quota is added once paid. */
	private Object payPackage(Request r) throws Refusal {
		String[] ids = r.need("mnyids", "请选择套餐").split(",");
		double total = 0;
		int num = 0;
		for (String id : ids) {
			JSONObject option = null;
			for (Object p : store.list("packages"))
				for (Object m : ((JSONObject) p).getJSONArray("_mnylst"))
					if (((JSONObject) m).getString("mnyid").equals(id))
						option = (JSONObject) m;
			if (option == null)
				throw new Refusal("套餐不存在");
			total += option.getDoubleValue("mny");
			num += option.getIntValue("num");
		}
		JSONObject account = r.account;
		int added = num;
		return pay(r, total, "购买资讯套餐包", "IP" + store.newId(), () -> {
			JSONObject q = quotaOf(account);
			q.put("num", q.getIntValue("num") + added);
		});
	}

	/** Pay type 1 pays from the balance now; 2 and 3 give the provider's pay info and wait for Order/PayNotify. */
	private Object pay(Request r, double amount, String title, String code, Runnable paid) throws Refusal {
		String paytp = r.str("paytp");
		JSONObject out = new JSONObject().fluentPut("ordercodes", code);
		String fee = String.format("%.2f", amount);
		if ("1".equals(paytp)) {
			store.payFromBalance(r.account, amount, title);
			paid.run();
		} else if ("2".equals(paytp)) {
			out.put("ali_pm", "out_trade_no=\"" + code + "\"&subject=\"" + title + "\"&total_fee=\"" + fee + "\"");
			store.awaiting.put(code, paid);
		} else if ("3".equals(paytp)) {
			// The WeChat pay info has a fixed appid and partner id, and its sign is only an MD5 of
			// the order code and fee. Real WeChat Pay signs all the sorted parameters together
			// with the merchant key, so this info won't pass WeChat Pay's own check.
			out.put("wx_pm", new JSONObject().fluentPut("appid", "wx-standin").fluentPut("partid", "1000000")
					.fluentPut("ppid", "wx" + code).fluentPut("nons", code).fluentPut("tsp", String.valueOf(System.currentTimeMillis() / 1000))
					.fluentPut("pag", "Sign=WXPay").fluentPut("sign", AccountEndpoints.md5(code + fee)).toJSONString());
			store.awaiting.put(code, paid);
		} else {
			throw new Refusal("请选择支付方式");
		}
		return out;
	}
}
