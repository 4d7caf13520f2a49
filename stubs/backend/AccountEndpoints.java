/* Part of the backend stand-in: the start and account calls (config, login, SMS codes, password reset, register). */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.security.MessageDigest;
import java.util.Random;

import backend.BackendServer.Refusal;
import backend.BackendServer.Request;

class AccountEndpoints {

	private final Store store;
	private final Random random = new Random();

	AccountEndpoints(Store store) {
		this.store = store;
	}

	void register(BackendServer s) {
		s.onOpen("SysConfig/GetConfig4App", r -> {
			JSONObject c = (JSONObject) store.root.getJSONObject("config").clone();
			for (String k : c.keySet())
				c.put(k, r.url(c.getString(k)));
			return c;
		});
		s.onOpen("SysConfig/GetCornerImgList", r -> {
			JSONArray list = new JSONArray();
			for (Object o : store.list("cornerImages")) {
				JSONObject c = (JSONObject) ((JSONObject) o).clone();
				list.add(c.fluentPut("url", r.url(c.getString("url"))));
			}
			return new JSONObject().fluentPut("_clst", list);
		});
		s.onOpen("BrandMember/LoginV2", this::login);
		s.on("Order/PayNotify", r -> {
			for (String code : r.str("odcodes").split(",")) {
				Runnable paid = store.awaiting.get(code);
				if (paid != null && "0".equals(r.str("rst"))) {
					store.awaiting.remove(code);
					paid.run();
				}
			}
			return "";
		});
		s.onOpen("Member/GetIdentifyingCode", r -> sendCode(account(r.need("acc", "手机号不能为空"))));
		s.onOpen("Member/ResetPassword", this::resetPassword);
		s.onOpen("Member/GetRegIdentifyingCode", r -> {
			String acc = r.need("acc", "手机号不能为空");
			if (store.find("merchants", "acc", acc) != null)
				throw new Refusal("该手机号已注册");
			return sendCode(acc);
		});
		s.onOpen("Member/GetRegisterInfo", this::registerAccount);
	}

	private JSONObject account(String acc) throws Refusal {
		JSONObject a = store.find("merchants", "acc", acc);
		if (a == null)
			throw new Refusal("该手机号未注册");
		return a;
	}

	private Object login(Request r) throws Refusal {
		JSONObject a = store.find("merchants", "acc", r.str("acc"));
		if (a == null || !a.getString("pw").equalsIgnoreCase(r.str("pw")))
			throw new Refusal("用户名或密码错误");
		JSONArray mids = a.getJSONArray("mids");
		String mid = r.str("mid");
		if (!mids.contains(mid)) {
			if (r.str("code").isEmpty())
				throw new Refusal(1012, "您在新设备上登录，请输入短信验证码");
			checkCode(a.getString("acc"), r.str("code"));
			mids.add(mid);
		}
		JSONObject mbi = new JSONObject();
		for (String k : new String[] { "acc", "city", "name" })
			mbi.put(k, a.get(k));
		return new JSONObject().fluentPut("sid", store.openSession(a)).fluentPut("_mbi", mbi);
	}

	/** Registers a merchant: the phone's SMS code and a password; the new device is known from then on. */
	private Object registerAccount(Request r) throws Refusal {
		String acc = r.need("acc", "手机号不能为空");
		if (store.find("merchants", "acc", acc) != null)
			throw new Refusal("该手机号已注册");
		checkCode(acc, r.need("code", "验证码不能为空"));
		if (r.str("pw").isEmpty() || r.str("pw").equalsIgnoreCase(md5("")))
			throw new Refusal("密码不能为空");
		JSONObject a = new JSONObject().fluentPut("acc", acc).fluentPut("pw", r.str("pw")).fluentPut("name", acc)
				.fluentPut("city", r.str("city")).fluentPut("mids", new JSONArray());
		store.list("merchants").add(a);
		return new JSONObject().fluentPut("acc", acc);
	}

	private Object resetPassword(Request r) throws Refusal {
		JSONObject a = account(r.need("acc", "手机号不能为空"));
		checkCode(a.getString("acc"), r.need("code", "验证码不能为空"));
		String npw = r.str("npw");
		if (npw.isEmpty() || npw.equalsIgnoreCase(md5("")))
			throw new Refusal("新密码不能为空");
		a.put("pw", npw);
		return "";
	}

	private String sendCode(Object account) {
		String acc = account instanceof JSONObject ? ((JSONObject) account).getString("acc") : (String) account;
		String code = String.format("%06d", random.nextInt(1000000));
		store.smsCodes.put(acc, code);
		System.out.println("SMS to " + acc + ": " + code);
		return "";
	}

	private void checkCode(String acc, String code) throws Refusal {
		if (!code.equals(store.smsCodes.get(acc)))
			throw new Refusal("验证码错误");
		store.smsCodes.remove(acc);
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
