/* Part of the backend stand-in: the calls of the 订单 tab (sales orders, BrandOrder/*). */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

/**
 * Sales orders: seed list "orders" (customers' orders of a merchant "acc"; "ago" days before today
 * at "at" gives the order time, "arvago"/"arvat" the arrival of a delivered one). An order's "state" moves on with each action:
 * 2 new → (4 delayed) → 3 assigned → 5 on the way → 6 delivered → 7 settled; 2/4 → 8 cancelled.
 * The action codes (opsts) and the list filters (otp) follow from the state.
 */
class OrderEndpoints {

	/** Orders per page of BrandOrder/GetOrderList (OrderFragmentForExptel takes a page under 10 as the last). */
	static final int PAGE = 10;
	/** The states each order type otp "1".."9" lists. */
	static final String[][] OTP = { { "2", "4" }, { "3" }, { "4" }, { "8" }, { "5" }, { "6" }, { "6", "7" }, { "7" },
			{ "2", "3", "4", "5", "6", "7", "8" } };
	/** The commission the deliverer earns: the merchant's own courier, self-delivery, a supervisor (舵主, a share of the order). */
	static final double OWN_COURIER = 2, SELF = 0, SUPERVISOR_RATE = 0.05;

	private final Store store;

	OrderEndpoints(Store store) {
		this.store = store;
		for (Object o : store.list("orders")) {
			JSONObject order = (JSONObject) o;
			if (order.getString("odt") == null)
				order.put("odt", day(order.getIntValue("ago")) + " " + order.getString("at"));
			if (order.getString("arvtm") == null && order.getString("arvat") != null)
				order.put("arvtm", day(order.getIntValue("arvago")) + " " + order.getString("arvat"));
		}
	}

	/** The date some days before today. */
	private static String day(int ago) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - ago * 86400000L));
	}

	void register(BackendServer s) {
		s.on("BrandOrder/GetOrderList", r -> {
			List<JSONObject> list = orders(r.account, r.str("otp"), r.str("exptel").trim());
			return page(r, list, PAGE);
		});
		s.on("BrandOrder/GetOrderList4Cnt", r -> {
			JSONObject cnt = new JSONObject();
			for (int i = 1; i <= OTP.length; i++)
				cnt.put("cnt" + i, orders(r.account, "" + i, "").size());
			return cnt;
		});
		s.on("BrandOrder/GetTodayOrderList", r -> {
			List<JSONObject> list = new ArrayList<>();
			for (JSONObject o : orders(r.account, "9", ""))
				if (isToday(o) && !"8".equals(o.getString("state")))
					list.add(o);
			int psize = r.str("psize").matches("\\d+") ? Math.max(1, Integer.parseInt(r.str("psize"))) : PAGE;
			return page(r, list, psize);
		});
		s.on("BrandOrder/OrderDetail", r -> detail(r, order(r)));
		s.on("BrandOrder/ApplyDelayed", this::applyDelayed);
		s.on("BrandOrder/GetAssignInfo", r -> assignInfo(order(r)));
		s.on("BrandOrder/OrderAppoint", this::appoint);
		s.on("BrandOrder/CancelOrder", r -> {
			JSONObject o = find(r.account, r.str("odcode"));
			if (o == null)
				return PurchaseEndpoints.cancelPurchaseOrder(store, r.account, r.str("odcode"));
			need(o, "订单已指派配送，不能取消", "2", "4");
			o.put("state", "8");
			o.put("cantm", Store.now());
			return "";
		});
		s.on("BrandOrder/GetSendOutInfo", r -> {
			JSONObject o = need(order(r), "订单不是待发货状态", "3");
			return new JSONObject().fluentPut("tolm", money(paym(o))).fluentPut("coms", money(o.getDoubleValue("coms")))
					.fluentPut("expn", o.getString("expn")).fluentPut("exptel", o.getString("exptel"));
		});
		s.on("BrandOrder/OrderSendOut", r -> {
			JSONObject o = need(order(r), "订单不是待发货状态", "3");
			o.put("state", "5");
			o.put("sendtm", Store.now());
			o.put("eta", o.getString("dytm") != null ? o.getString("dytm")
					: new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date(System.currentTimeMillis() + 3600000)));
			return "";
		});
		s.on("BrandOrder/OrderBalance", this::settle);
		s.on("BrandOrder/GiveGift", this::giveGift);
		s.on("BrandOrder/OrderPrint", r -> {
			JSONObject o = order(r);
			if ("8".equals(o.getString("state")))
				throw new Refusal("已取消的订单不能打印");
			o.put("prints", o.getIntValue("prints") + 1);
			r.message = "打印成功";
			return "";
		});
		s.on("BrandOrder/GetDeliveryInfo", r -> {
			JSONObject o = order(r);
			if (o.getString("destp") == null)
				throw new Refusal("订单尚未指派配送");
			String st = o.getString("state");
			return new JSONObject().fluentPut("odcode", o.getString("odcode")).fluentPut("odtm", o.getString("odt"))
					.fluentPut("buyn", o.getString("buyn")).fluentPut("pes", o.getString("buyn"))
					.fluentPut("sdaddr", o.getString("buyaddr")).fluentPut("expn", o.getString("expn"))
					.fluentPut("exptel", o.getString("exptel"))
					.fluentPut("expst", "3".equals(st) ? "待发货" : "5".equals(st) ? "配送中" : "已送达")
					.fluentPut("arrvtm", arrival(o));
		});
	}

	/** The merchant's sales figures from the stored sales orders, merged into BrandMember/GetMemberInfo's data (MyEndpoints). */
	static JSONObject salesSummary(Store store, JSONObject account) {
		int count = 0;
		double income = 0;
		for (Object x : store.list("orders")) {
			JSONObject o = (JSONObject) x;
			if (account.getString("acc").equals(o.getString("acc")) && isToday(o) && !"8".equals(o.getString("state"))) {
				count++;
				income += paym(o);
			}
		}
		// 本日订单 and 本日收入 (my/My, my/MySaleActivity)
		return new JSONObject().fluentPut("toln", String.valueOf(count)).fluentPut("tolm", money(income));
	}

	// ---- the actions

	private Object applyDelayed(Request r) throws Refusal {
		JSONObject o = order(r);
		if ("4".equals(o.getString("state")))
			throw new Refusal("延后的订单不能再进行延后");
		need(o, "订单已指派，不能延后", "2");
		String dytm = r.need("dytm", "请选择延后时间");
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			f.setLenient(false);
			if (f.parse(dytm).getTime() < System.currentTimeMillis() - 60000)
				throw new Refusal("延后时间不能早于当前时间");
		} catch (java.text.ParseException e) {
			throw new Refusal("延后时间格式错误");
		}
		o.put("state", "4");
		o.put("dytm", dytm);
		return "";
	}

	/** The deliverers the merchant may choose: own couriers (list "expresses"), self-delivery, the city's supervisor (list "couriers"). */
	private Object assignInfo(JSONObject o) throws Refusal {
		need(o, "订单当前状态不能指派", "2", "4");
		JSONArray alst = new JSONArray();
		JSONArray explst = new JSONArray();
		for (JSONObject e : expresses(o.getString("acc")))
			explst.add(new JSONObject().fluentPut("expid", e.getString("expid")).fluentPut("expn", e.getString("expn"))
					.fluentPut("exptel", e.getString("exptel")));
		if (!explst.isEmpty())
			alst.add(new JSONObject().fluentPut("astp", "1").fluentPut("coms", money(OWN_COURIER)).fluentPut("_explst", explst));
		alst.add(new JSONObject().fluentPut("astp", "2").fluentPut("coms", money(SELF)));
		JSONObject m = supervisor(o);
		if (m != null)
			alst.add(new JSONObject().fluentPut("astp", "3").fluentPut("coms", money(paym(o) * SUPERVISOR_RATE))
					.fluentPut("mastid", m.getString("mastid")));
		return new JSONObject().fluentPut("postage", money(o.getDoubleValue("postage"))).fluentPut("_alst", alst);
	}

	private Object appoint(Request r) throws Refusal {
		JSONObject o = need(order(r), "订单当前状态不能指派", "2", "4");
		String destp = r.str("destp"), desid = r.str("desid");
		JSONObject account = store.find("merchants", "acc", o.getString("acc"));
		String expn, exptel, mastel = "";
		double coms;
		if ("1".equals(destp)) {
			JSONObject e = null;
			for (JSONObject x : expresses(o.getString("acc")))
				if (x.getString("expid").equals(desid))
					e = x;
			if (e == null)
				throw new Refusal("请选择快递员");
			expn = e.getString("expn");
			exptel = e.getString("exptel");
			coms = OWN_COURIER;
		} else if ("2".equals(destp)) {
			expn = account.getString("name") + "(自行配送)";
			exptel = account.getString("acc");
			coms = SELF;
		} else if ("3".equals(destp)) {
			JSONObject m = supervisor(o);
			if (m == null || !m.getString("mastid").equals(desid))
				throw new Refusal("请选择配送主管");
			expn = m.getString("masn");
			exptel = mastel = m.getString("mastel");
			coms = paym(o) * SUPERVISOR_RATE;
		} else {
			throw new Refusal("请选择配送方式");
		}
		o.fluentPut("state", "3").fluentPut("destp", destp).fluentPut("desid", desid).fluentPut("expn", expn)
				.fluentPut("exptel", exptel).fluentPut("mastel", mastel).fluentPut("coms", Math.round(coms * 100) / 100.0);
		return "";
	}

	/** Settles delivered orders (a comma list): each becomes settled and its amount less the commission comes into the balance. */
	private Object settle(Request r) throws Refusal {
		List<JSONObject> list = new ArrayList<>();
		for (String code : r.need("odcodes", "请先选择结算订单").split(",")) {
			JSONObject o = find(r.account, code.trim());
			if (o == null)
				throw new Refusal("订单不存在");
			need(o, "订单" + code + "不是待结算状态", "6");
			if (!list.contains(o))
				list.add(o);
		}
		for (JSONObject o : list) {
			o.put("state", "7");
			o.put("stltm", Store.now());
			double income = Math.round((paym(o) - o.getDoubleValue("coms")) * 100) / 100.0;
			store.addFlow(r.account, income, "订单结算 " + o.getString("odcode"));
			r.account.put("balance", Math.round((r.account.getDoubleValue("balance") + income) * 100) / 100.0);
		}
		return "";
	}

	private Object giveGift(Request r) throws Refusal {
		JSONObject o = need(order(r), "订单送达后才能赠送红包", "6", "7");
		if (o.get("gift") != null)
			throw new Refusal("该订单已赠送红包");
		int den = whole(r.str("den"), "红包金额必须大于0", 1);
		int cl = whole(r.str("cl"), "最低使用金额不能为空", 0);
		o.put("gift", new JSONObject().fluentPut("amt", den).fluentPut("minamt", cl));
		store.list("gifts").add(new JSONObject().fluentPut("acc", o.getString("acc")).fluentPut("odcode", o.getString("odcode"))
				.fluentPut("amt", den).fluentPut("minamt", cl)
				.fluentPut("text", cl > 0 ? "满" + cl + "元减" + den + "元" : den + "元无门槛").fluentPut("time", Store.now()));
		return "";
	}

	// ---- replies

	private JSONObject page(Request r, List<JSONObject> list, int psize) {
		JSONArray olst = new JSONArray();
		for (JSONObject o : r.page(list, psize))
			olst.add(row(r, o));
		JSONObject pgi = new JSONObject().fluentPut("pidx", r.pidx()).fluentPut("psize", psize)
				.fluentPut("pcnt", (list.size() + psize - 1) / psize).fluentPut("tcnt", list.size());
		return new JSONObject().fluentPut("_olst", olst).fluentPut("_pgi", pgi);
	}

	/** One order of a list (order.MyOrderFragment, OrderFragmentForExptel, my/TodayOrderActivity). */
	private JSONObject row(Request r, JSONObject o) {
		return new JSONObject().fluentPut("odid", o.getString("odcode")).fluentPut("odt", o.getString("odt"))
				.fluentPut("state", o.getString("state")).fluentPut("opsts", opsts(o)).fluentPut("buyid", o.getString("buyid"))
				.fluentPut("buyn", o.getString("buyn")).fluentPut("toln", String.valueOf(count(o)))
				.fluentPut("tolm", money(goods(o))).fluentPut("paym", money(paym(o)))
				.fluentPut("coms", money(o.getDoubleValue("coms"))).fluentPut("distel", str(o, "exptel"))
				.fluentPut("buytel", o.getString("buytel")).fluentPut("dtn", str(o, "dtn"))
				.fluentPut("dtmy", money(o.getDoubleValue("dtmy"))).fluentPut("paytpn", o.getString("paytpn"))
				.fluentPut("mastel", str(o, "mastel")).fluentPut("buyaddr", o.getString("buyaddr"))
				.fluentPut("arvtime", arrival(o)).fluentPut("_gdlst", goodsList(r, o));
	}

	private JSONObject detail(Request r, JSONObject o) {
		JSONObject adi = new JSONObject().fluentPut("pes", o.getString("buyn")).fluentPut("pho", o.getString("buytel"))
				.fluentPut("addr", o.getString("buyaddr"));
		JSONObject odi = new JSONObject().fluentPut("buyn", o.getString("buyn")).fluentPut("odcode", o.getString("odcode"))
				.fluentPut("odtm", o.getString("odt")).fluentPut("dtn", str(o, "dtn"))
				.fluentPut("dtmy", money(o.getDoubleValue("dtmy"))).fluentPut("paytpn", o.getString("paytpn"))
				.fluentPut("cpmny", money(o.getDoubleValue("cpmny"))).fluentPut("invhed", str(o, "invhed"))
				.fluentPut("intmny", money(o.getDoubleValue("intmny"))).fluentPut("bmny", money(o.getDoubleValue("bmny")))
				.fluentPut("remark", str(o, "remark")).fluentPut("postage", money(o.getDoubleValue("postage")))
				.fluentPut("gdtol", String.valueOf(count(o))).fluentPut("paymny", money(paym(o))).fluentPut("opsts", opsts(o))
				.fluentPut("mastel", str(o, "mastel")).fluentPut("buytel", o.getString("buytel"))
				.fluentPut("state", o.getString("state")).fluentPut("paym", money(paym(o)))
				.fluentPut("coms", money(o.getDoubleValue("coms")));
		JSONArray gflst = new JSONArray();
		for (Object p : o.getJSONArray("proms") == null ? new JSONArray() : o.getJSONArray("proms"))
			gflst.add(new JSONObject().fluentPut("prn", p));
		return new JSONObject().fluentPut("_adi", adi).fluentPut("_odi", odi).fluentPut("_gdlst", goodsList(r, o))
				.fluentPut("_gflst", gflst);
	}

	private JSONArray goodsList(Request r, JSONObject o) {
		JSONArray list = new JSONArray();
		for (Object x : o.getJSONArray("goods")) {
			JSONObject g = (JSONObject) x;
			list.add(new JSONObject().fluentPut("gdn", g.getString("gdn")).fluentPut("gpurl", r.url(g.getString("gpurl")))
					.fluentPut("cp", money(g.getDoubleValue("cp"))).fluentPut("pp", money(g.getDoubleValue("pp")))
					.fluentPut("unit", g.getString("unit")).fluentPut("qut", g.getString("qut"))
					.fluentPut("desc", g.getString("skun")).fluentPut("skun", g.getString("skun")));
		}
		return list;
	}

	/**
	 * The actions the state allows, in button order: 1 delay, 2 assign, 3 cancel, 4 call the
	 * supervisor, 5 delivery info, 6 ship, 7/10 call the buyer, 8 settle, 9 red packet, 11 call the
	 * platform, 12 print.
	 */
	static String opsts(JSONObject o) {
		boolean gift = o.get("gift") != null;
		switch (o.getString("state")) {
		case "2":
			return "1,2,3,12";
		case "4":
			return "2,3,10,12";
		case "3":
			return "3".equals(o.getString("destp")) ? "6,4,10,12" : "6,10,12";
		case "5":
			return "5,7,11";
		case "6":
			return gift ? "8,5,10" : "8,9,5,10";
		case "7":
			return gift ? "5,11" : "9,5,11";
		default:
			return "11";
		}
	}

	// ---- stored orders

	/** The merchant's orders of order type otp (newest first), those delivered by a courier whose phone holds exptel when given. */
	private List<JSONObject> orders(JSONObject account, String otp, String exptel) {
		List<String> states = otp.matches("[1-9]") ? Arrays.asList(OTP[Integer.parseInt(otp) - 1]) : Arrays.asList(OTP[8]);
		List<JSONObject> list = new ArrayList<>();
		for (Object x : store.list("orders")) {
			JSONObject o = (JSONObject) x;
			if (account.getString("acc").equals(o.getString("acc")) && states.contains(o.getString("state"))
					&& (exptel.isEmpty() || str(o, "exptel").contains(exptel)))
				list.add(o);
		}
		list.sort((a, b) -> b.getString("odt").compareTo(a.getString("odt")));
		return list;
	}

	private JSONObject find(JSONObject account, String code) {
		JSONObject o = store.find("orders", "odcode", code);
		return o != null && account.getString("acc").equals(o.getString("acc")) ? o : null;
	}

	private JSONObject order(Request r) throws Refusal {
		JSONObject o = find(r.account, r.need("odcode", "订单号不能为空"));
		if (o == null)
			throw new Refusal("订单不存在");
		return o;
	}

	private static JSONObject need(JSONObject o, String message, String... states) throws Refusal {
		if (!Arrays.asList(states).contains(o.getString("state")))
			throw new Refusal(message);
		return o;
	}

	/** The merchant's own couriers (list "expresses", kept by the 快递员管理 screens). */
	private List<JSONObject> expresses(String acc) {
		List<JSONObject> list = new ArrayList<>();
		for (Object x : store.list("expresses")) {
			JSONObject e = (JSONObject) x;
			if (e.getString("acc") == null || acc.equals(e.getString("acc")))
				list.add(e);
		}
		return list;
	}

	/** The third-party delivery supervisor (舵主) of the merchant's city (seed "couriers"). */
	private JSONObject supervisor(JSONObject o) {
		JSONObject account = store.find("merchants", "acc", o.getString("acc"));
		return store.find("couriers", "city", account == null ? null : account.getString("city"));
	}

	private static boolean isToday(JSONObject o) {
		return o.getString("odt").startsWith(new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()));
	}

	/** When the order arrived, else when it is expected (once sent out), else the time it was delayed to. */
	private static String arrival(JSONObject o) {
		return o.getString("arvtm") != null ? o.getString("arvtm") : o.getString("eta") != null ? o.getString("eta") : str(o, "dytm");
	}

	private static int count(JSONObject o) {
		int n = 0;
		for (Object g : o.getJSONArray("goods"))
			n += ((JSONObject) g).getIntValue("qut");
		return n;
	}

	/** The goods' total at the prices paid. */
	private static double goods(JSONObject o) {
		double sum = 0;
		for (Object g : o.getJSONArray("goods"))
			sum += ((JSONObject) g).getDoubleValue("cp") * ((JSONObject) g).getIntValue("qut");
		return sum;
	}

	/** What the buyer pays: goods, postage and the delivery-time charge, less coupon, points and member discount. */
	static double paym(JSONObject o) {
		return goods(o) + o.getDoubleValue("postage") + o.getDoubleValue("dtmy") - o.getDoubleValue("cpmny")
				- o.getDoubleValue("intmny") - o.getDoubleValue("bmny");
	}

	private static int whole(String s, String message, int min) throws Refusal {
		if (!s.trim().matches("\\d+") || Integer.parseInt(s.trim()) < min)
			throw new Refusal(message);
		return Integer.parseInt(s.trim());
	}

	private static String str(JSONObject o, String key) {
		String v = o.getString(key);
		return v == null ? "" : v;
	}

	static String money(double d) {
		return String.format("%.2f", d);
	}
}
