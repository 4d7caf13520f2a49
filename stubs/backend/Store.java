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
	/** Uploaded files (head photos, goods pictures), served at /cktx/file/NAME. */
	public final Map<String, byte[]> files = new HashMap<>();
	private int nextId = 1000;

	public Store(JSONObject root) {
		this.root = root;
	}

	public static Store load() throws Exception {
		return load(new File(SEED));
	}

	public static Store load(File seed) throws Exception {
		return new Store(JSON.parseObject(new String(Files.readAllBytes(seed.toPath()), "UTF-8")));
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

	public String openSession(JSONObject account) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, account);
		return sid;
	}

	public JSONObject session(String sid) {
		return sessions.get(sid);
	}
}
