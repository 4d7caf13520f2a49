/*
 * Background check that fetches a remote expiry date and message, works out how many whole days
 * remain until that date, and hands both to a listener on the UI thread. doInBackground first
 * reads a JSON body with time and msg fields. Only if that fetch returns nothing does it scrape a
 * second page, and that page supplies the time alone. Any failure along the way leaves the day
 * count at zero.
 */
package com.quariren.cszs;

import android.os.AsyncTask;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * 
 * 功能描述 APP验证，有问题代码退出
 * 
 */
public class AppValidateTask extends AsyncTask<Void, Integer, Integer> {

	interface OnValidateListener {

		void onValidate(int remainDays, String message);
	}

	private OnValidateListener mListener;

	public AppValidateTask(OnValidateListener listener) {

		mListener = listener;
	}

	/**
	 * The result is stored here, not only returned, because onPostExecute passes this field to the
	 * listener.
	 */
	private int validateDays = 0;

	/**
	 * Default text. MainTabActivity replaces its XX placeholder with the day count.
	 */
	private String validateMsg = "系统将于XX天后停止服务。";

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected Integer doInBackground(Void... params) {
		
		long day = 0;
		try {


			String time = "";
			String message = "";

			String url = "https://config.example/raw/master/config";// 配置
			
			String giteeStr = getGiteeTime(url);
			if (!TextUtils.isEmpty(giteeStr)) {
				try {
					JSONObject obj = new JSONObject(giteeStr);
					time = obj.getString("time");
					message = obj.getString("msg");
				}
				catch(Exception e) {
				}
			}
			else {
				// 如果服务器已经不能访问了以此为准
				String url2 = "https://notes.example/p/0000000000";//配置
				time = getJianShuTime(url2);
			}

			
			// Falls back to a fixed date when neither source yields one.
			if (TextUtils.isEmpty(time)) {
				time = "20180601";
			}
			if(!TextUtils.isEmpty(message)) {
				validateMsg = message;
			}

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			 
			Date date = sdf.parse(time);
			Date today = new Date();
			// The parsed date is local midnight, and integer division truncates toward zero. A
			// date 36 hours ahead gives 1 day. A past date gives a negative count, which is
			// clamped to 0 below.
			day = (date.getTime() - today.getTime()) / (24 * 3600 * 1000);

		} catch (Exception e) {
		}
		
		validateDays = (int) (day < 0 ? 0 : day);
		return validateDays;

	}

	@Override
	protected void onProgressUpdate(Integer... values) {

	
	}

	@Override
	protected void onPostExecute(Integer remainDays) {

		if (mListener != null) {

			mListener.onValidate(validateDays, validateMsg);

		}

	}

	protected String getJianShuTime(String url) {

		String text = "";

		try {

			
			
			Document doc = Jsoup.connect(url).get();
			Elements div = doc.select("div.show-content-free");				

			// Takes the inner HTML of the matching div and strips paragraph tags, so <p>X</p>
			// becomes X.
			text = div.html().replace("<p>", "").replace("</p>", "");
			
		} catch (Exception e) {
		}

		return text;
	}

	private String getGiteeTime(String url) {

		String text = "";

		try {

			Document doc = Jsoup.connect(url).get();
			text = doc.body().html();

		} catch (Exception e) {
		}

		return text;
	}
}
