package com.quariren.cszs.data;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Multipart/form-data POST for the calls that upload files (DataUtil.EditGoodsV2 and the head
 * photo in MainTabActivity). send() writes the parts in this order and returns the reply body:
 * <ul>
 * <li>"json": the text given to addTextParameter, the request keys as one JSON object in UTF-8
 * (the same keys that BaseHttp sends as the body of the plain calls);</li>
 * <li>one file part per addFileParameter(name, file), with both the part name and the filename set
 * to name. EditGoodsV2 passes the file's own name, which it also writes as "imgpath" in the
 * "_imglst" of the JSON, so the server can match each picture to its entry;</li>
 * <li>"file": the bytes of fileByte with the filename fileName, when fileByte is set (the head
 * photo).</li>
 * </ul>
 */
public class HttpPostUtil {
	private static final String BOUNDARY = "----HttpPostUtilBoundary7d4a6d158c9";
	private static final String LINE_END = "\r\n";

	private String url;
	private String textParameter;
	private List<String> fileNames = new ArrayList<String>();
	private List<File> files = new ArrayList<File>();
	/** One file part held in memory, sent as "file" when not null. */
	public byte[] fileByte;
	/** The filename of the fileByte part. */
	public String fileName;

	public HttpPostUtil(String url) {
		this.url = url;
	}

	/**
	 * Sets the "json" part. A later call replaces the text of an earlier one.
	 */
	public void addTextParameter(String json) {
		this.textParameter = json;
	}

	public void addFileParameter(String name, File f) {
		fileNames.add(name);
		files.add(f);
	}

	/**
	 * Posts the parts and returns the reply body. An HTTP status of 400 or above throws an
	 * IOException, as a failed request does.
	 */
	public byte[] send() throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "close");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (textParameter != null) {
				writeText(out, "json", textParameter);
			}
			for (int i = 0; i < files.size(); i++) {
				writeFile(out, fileNames.get(i), fileNames.get(i), readFile(files.get(i)));
			}
			if (fileByte != null) {
				writeFile(out, "file", fileName == null ? "file" : fileName, fileByte);
			}
			out.write(("--" + BOUNDARY + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " from " + url);
			}
			return readAll(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}

	private void writeText(DataOutputStream out, String name, String value) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(name).append("\"").append(LINE_END);
		sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
		sb.append(LINE_END);
		sb.append(value).append(LINE_END);
		out.write(sb.toString().getBytes("UTF-8"));
	}

	private void writeFile(DataOutputStream out, String name, String filename, byte[] data) throws IOException {
		StringBuilder sb = new StringBuilder();
		sb.append("--").append(BOUNDARY).append(LINE_END);
		sb.append("Content-Disposition: form-data; name=\"").append(name)
				.append("\"; filename=\"").append(filename).append("\"").append(LINE_END);
		sb.append("Content-Type: application/octet-stream").append(LINE_END);
		sb.append(LINE_END);
		out.write(sb.toString().getBytes("UTF-8"));
		out.write(data);
		out.write(LINE_END.getBytes("UTF-8"));
	}

	private byte[] readFile(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	private byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		in.close();
		return bos.toByteArray();
	}
}
