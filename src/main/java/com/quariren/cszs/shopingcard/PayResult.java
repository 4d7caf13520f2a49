package com.quariren.cszs.shopingcard;

/**
 * The string the Alipay client hands back after a payment, read into its three parts. It has the
 * form resultStatus={9000};memo={...};result={...}, where "9000" means paid, "8000" being
 * confirmed and "6001" cancelled by the user.
 */
public class PayResult {
	private static final String[] KEYS = { "resultStatus", "memo", "result" };

	private String resultStatus;
	private String result;
	private String memo;

	/**
	 * A null or empty string, or a missing part, leaves that part as "".
	 */
	public PayResult(String rawResult) {
		resultStatus = getValue(rawResult, "resultStatus");
		memo = getValue(rawResult, "memo");
		result = getValue(rawResult, "result");
	}

	/**
	 * The text between key={ and the } that ends this part: the } before ";" and the next key,
	 * or the last } of the string. The result part may hold ; and braces of its own, so a plain
	 * split on ";" is not enough.
	 */
	private static String getValue(String raw, String key) {
		if (raw == null) {
			return "";
		}
		String prefix = key + "={";
		int start = raw.startsWith(prefix) ? 0 : raw.indexOf(";" + prefix);
		if (start < 0) {
			return "";
		}
		start = raw.indexOf(prefix, start) + prefix.length();
		int end = raw.indexOf("};", start);
		while (end >= 0 && !startsWithKey(raw, end + 2)) {
			end = raw.indexOf("};", end + 1);
		}
		if (end < 0) {
			end = raw.lastIndexOf("}");
		}
		if (end < start) {
			return raw.substring(start);
		}
		return raw.substring(start, end);
	}

	private static boolean startsWithKey(String raw, int index) {
		for (String key : KEYS) {
			if (raw.startsWith(key + "={", index)) {
				return true;
			}
		}
		return false;
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getMemo() {
		return memo;
	}

	public String getResult() {
		return result;
	}
}
