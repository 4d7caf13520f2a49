/*
 * Stand-in backend's state, all in memory: seeded from seed.json (what other parties create: the
 * merchant's account, customers' orders, suppliers and their goods, articles...), then changed by
 * each call. Part of the backend stand-in (see BackendServer).
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Store {

	/** The seed file: stubs/backend/seed.json under the project, or -Dbackend.seed. */
	public static final String SEED = System.getProperty("backend.seed", "stubs/backend/seed.json");

	public final JSONObject root;
	private final Map<String, JSONObject> sessions = new HashMap<>();
	/** The last SMS code sent to each phone (the SMS gateway is not part of this stand-in). */
	public final Map<String, String> smsCodes = new HashMap<>();
	/** The seed's pictures and uploaded files (head photos, goods pictures), served at /cktx/file/NAME. */
	public final Map<String, byte[]> files = new HashMap<>();
	/** Payments waiting for a pay provider: order code → what the payment does once paid (Order/PayNotify). */
	public final Map<String, Runnable> awaiting = new HashMap<>();
	private int nextId = 1000;

	public Store(JSONObject root) {
		this.root = root;
	}

	public static Store load() throws Exception {
		return load(new File(SEED));
	}

	public static Store load(File seed) throws Exception {
		Store store = new Store(JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8")));
		// The pictures the seed names lie beside it in files/ and are served as uploads are.
		File[] pictures = new File(seed.getAbsoluteFile().getParentFile(), "files").listFiles();
		if (pictures != null)
			for (File f : pictures)
				store.files.put(f.getName(), Files.readAllBytes(f.toPath()));
		return store;
	}

	public JSONArray list(String name) {
		JSONArray a = root.getJSONArray(name);
		if (a == null) {
			a = new JSONArray();
			root.put(name, a);
		}
		return a;
	}

	public JSONObject find(String list, String key, String value) {
		for (Object o : list(list)) {
			JSONObject j = (JSONObject) o;
			if (value != null && value.equals(j.getString(key)))
				return j;
		}
		return null;
	}

	public String newId() {
		return String.valueOf(++nextId);
	}

	/** Pays from the account's balance (pay type 1), recording the flow; refuses when the balance is short. */
	public void payFromBalance(JSONObject account, double amount, String title) throws BackendServer.Refusal {
		double balance = account.getDoubleValue("balance");
		if (balance < amount)
			throw new BackendServer.Refusal("余额不足");
		addFlow(account, -amount, title);
		account.put("balance", Math.round((balance - amount) * 100) / 100.0);
	}

	/** One line of the account's money flow (list "flows": acc, amount signed, title, time). */
	public void addFlow(JSONObject account, double amount, String title) {
		list("flows").add(new JSONObject().fluentPut("id", newId()).fluentPut("acc", account.getString("acc"))
				.fluentPut("amount", amount).fluentPut("title", title).fluentPut("time", now()));
	}

	/** A module locked until its deposit is paid answers result 3 with the module (seed "modules"; paid ids in the account's "paidModules"). */
	public void requireDeposit(JSONObject account, String moduleId) throws BackendServer.Refusal {
		JSONArray paid = account.getJSONArray("paidModules");
		if (paid != null && paid.contains(moduleId))
			return;
		JSONObject m = find("modules", "module_id", moduleId);
		throw new BackendServer.Refusal(3, new JSONObject().fluentPut("module_id", moduleId)
				.fluentPut("module_title", m.getString("module_title")).fluentPut("module_desc", m.getString("module_desc")));
	}

	public static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	public String openSession(JSONObject account) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, account);
		return sid;
	}

	public JSONObject session(String sid) {
		return sessions.get(sid);
	}
}
