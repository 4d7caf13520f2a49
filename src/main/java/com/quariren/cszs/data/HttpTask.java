/*
 * Runs one HTTP POST off the UI thread and routes the reply to a TaskCallback on the UI thread.
 * onPreExecute calls start. doInBackground sends the parameter map as a JSON body and returns the
 * response text, or null on any error. onPostExecute checks the result code: codes 2 and 3
 * redirect to another screen, other replies go to processResp, and a null reply shows a no-network
 * toast when offline before calling fail.
 */
package com.quariren.cszs.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.user.DepositActivity;
import com.quariren.cszs.user.LoginActivity;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class HttpTask  extends AsyncTask<Object, Integer, String> { 
	
	TaskCallback callback=null;
	Activity activity=null;
	
	public HttpTask(TaskCallback tcallback,Activity mActivity)
	{
		callback=tcallback;
		activity=mActivity;
	}

	@Override  
	protected String doInBackground(Object... params) { 
		String resp=null;
		try {
			// Expects params as the url followed by the parameter map, in the order BaseHttp
			// passes them.
			resp = post((String) params[0], (Map<String, String>) params[1]);
		} catch (Exception e) {
			// Any failure is swallowed here, so the task yields null, which onPostExecute treats
			// as a failed request.
			e.printStackTrace();
		}
		return resp;
	}
	
	protected String post(String url, Map<String, String> params)  throws Exception{
		try{
			RestTemplate restTemplate=new RestTemplate();
			restTemplate.setRequestFactory(new HttpComponentsClientHttpRequestFactory());
			// Registers a String converter using UTF-8 alongside the default converters.
			restTemplate.getMessageConverters().add(new StringHttpMessageConverter(Charset.forName("UTF-8")));
			// The map is posted as a JSON object string, and the response body comes back as a raw
			// String.
			String jsonStr=restTemplate.postForObject(url,ToJsonConditions(params), String.class);
			return jsonStr;
		}
		catch(Exception e)
		{
			throw e;
		}
	}
	
	private String ToJsonConditions(Map<String, String> object) {
		return JSON.toJSONString(object);
	}
	
    
    @Override  
    protected void onPreExecute() { 
        super.onPreExecute(); 
        // Runs on the UI thread before the request starts, so callbacks can show a progress dialog
        // here.
        callback.start();
    } 
	
    @Override  
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
         try {
        	if(result!=null)
        	{
                JSONObject obj = new JSONObject(result);
                // Result 2 clears the SID, opens login and closes the activity, and returns without
                // calling the callback, even when activity is null. Result 3 opens DepositActivity
                // with the module fields from data and reports the request as failed.
                if(obj.getInt("result") == 2)
                {
                	if(activity!=null)
                	{
                		Intent intent = new Intent(activity, LoginActivity.class);
                		activity.startActivity(intent);
                		Configuration.setSID("");
                		activity.finish();
                	}
                	return;
                }
                else if(obj.getInt("result") == 3)
                {
                	if(activity!=null)
                	{
                		Intent intent = new Intent(activity, DepositActivity.class);
                		JSONObject datajson=obj.getJSONObject("data");
                		intent.putExtra("MODULE_ID", datajson.getString("module_id"));
                		intent.putExtra("MODULE_TITLE", datajson.getString("module_title"));
                		intent.putExtra("MODULE_DESC", datajson.getString("module_desc"));
                		activity.startActivity(intent);
                	}
                	callback.fail();
                	return;
                }
        	}
		} catch (JSONException e) {
			// A reply that is not JSON, or that lacks an integer result field, lands here and
			// still falls through to processResp below.
			e.printStackTrace();
		}
        // Reached unless a code 2 or 3 branch has already returned.
        if(result!=null)
        	callback.processResp(result);
        else
        {
        	try
        	{
        		// The offline toast needs an activity as context; without one, only fail is
        		// called.
        		if(activity!=null&&!isNetworkConnected(activity))
        		{
            		Toast.makeText(activity, "当前网络不可用", Toast.LENGTH_SHORT).show();        			
        		}
        	}
        	catch(Exception error)
        	{
        		error.printStackTrace();
        	}
        	callback.fail();
        }
        
    }
    
    @Override  
    protected void onProgressUpdate(Integer... values) { 
        super.onProgressUpdate(values); 
    } 
	
    @Override  
    protected void onCancelled() { 
        super.onCancelled(); 
    } 
    
    public boolean isNetworkConnected(Context context) {
        // Returns false for a null context or when no network is active; otherwise reports whether
        // the active network is available.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
}
