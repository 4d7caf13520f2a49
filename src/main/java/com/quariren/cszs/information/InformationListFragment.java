/*
 * Shows a paged, pull-to-refresh list of information items for one type id, fetched as JSON
 * through DataUtil and drawn by an inner ArrayAdapter over the shared dataList. Each successful
 * load clears the list when on page 1, appends the parsed items, rebuilds a banner header from the
 * ad list and advances pagindex. Rows in state "0" start a purchase: PayInformation either buys
 * with a package right away or first fetches pay options, then BuyInformation calls the server and
 * on success reloads page 1 or hands the order to a payment provider. Other rows offer sharing,
 * and tapping any row opens its detail screen.
 */
package com.quariren.cszs.information;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quariren.cszs.R;
import com.quariren.cszs.control.viewflow.ScrollImage;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.PayUtil;
import com.quariren.cszs.util.ShareUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationListFragment extends Fragment{
	/**
	 * Key under which newInstance stores the type id and onCreate reads it back.
	 */
	private static final String ARG_TYPE = "tpid";
	public String tpid;
	private View view;
	/**
	 * Next page to request. It starts at 1, is reset to 1 by pull-down and after a package or
	 * balance purchase, and is incremented only after a page parses fully with result 0.
	 */
	int pagindex = 1;
	/**
	 * The adapter wraps this same list, so clearing or appending here followed by
	 * notifyDataSetChanged updates the rows.
	 */
	List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	/**
	 * Holds the banners from the latest successful response only; it is cleared before each
	 * refill.
	 */
	List<ScrollImage> imgList= new ArrayList<ScrollImage>();
	PullToRefreshListView listview;
	InfoListAdapter adapter;
	/**
	 * The header currently attached, kept so it can be removed before its replacement is added and
	 * headers do not pile up.
	 */
	View header;
	public static InformationListFragment newInstance(String typeId) {
		InformationListFragment f = new InformationListFragment();
		Bundle b = new Bundle();
		b.putString(ARG_TYPE, typeId);
		f.setArguments(b);
		return f;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The fragment must be created through newInstance; without arguments getArguments returns
		// null and this line throws.
		tpid = getArguments().getString(ARG_TYPE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		//reuse the already inflated view when the fragment's view is recreated
		if (view != null) {
	        // The cached view may still belong to its old container, and Android refuses to add a
	        // view that already has a parent.
	        ViewGroup parent = (ViewGroup) view.getParent();
	        if (parent != null)
	            parent.removeView(view);
	        return view;
	    }
		
		view = inflater.inflate(R.layout.list_normal, container, false);		
		
		listview = (PullToRefreshListView) view.findViewById(R.id.listview);
		// The first page loads only when the view is first inflated; because the view is cached,
		// coming back to the fragment does not reload.
		load();
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Restarting at page 1 makes processResp clear dataList before adding, so the list
				// is replaced rather than extended.
				pagindex = 1;
				listview.setMode(PullToRefreshBase.Mode.BOTH);
				load();
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {				
				// Requests pagindex as left by the previous successful load, which is already the
				// next page.
				load();
			}
			
		});
		
		return view;
	}
	
	private void load(){
		
		new DataUtil().GetInformationList(pagindex+"", tpid,new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				// The dialog opened here is closed in both processResp and fail.
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}
			
			@Override
			public void processResp(String resp) {				
				dialog.dismiss();
				listview.onRefreshComplete();
				// The old rows stay visible until the reply arrives; on page 1 they are cleared
				// even if the reply then fails to parse.
				if(pagindex == 1)
					dataList.clear();
					
				try {
					JSONObject obj = new JSONObject(resp);
					// Any result other than 0 leaves pagindex unchanged, so the next pull-up asks
					// for the same page again.
					if(obj.getInt("result") == 0){
						obj = obj.getJSONObject("data");
						JSONArray jlist = obj.getJSONArray("_infolst");
						
						for(int i=0;i<jlist.length();i++)
						{
							JSONObject jobject = jlist.getJSONObject(i);
				            Map<String, Object> tm = new HashMap<String,Object>();
				            
				            // getString throws if any of these keys is missing; the empty catch
				            // then skips the remaining items, the banners and the page increment,
				            // but items already added stay.
				            tm.put("title", jobject.getString("title"));
				            tm.put("subtitle", jobject.getString("subtitle"));
				            tm.put("author", jobject.getString("author"));
				            tm.put("authoricon", jobject.getString("authoricon"));
				            tm.put("infoid", jobject.getString("infoid"));
				            tm.put("time", jobject.getString("time"));
				            tm.put("picture", jobject.getString("picture"));
				            tm.put("sharenum", jobject.getString("sharenum"));
				            tm.put("tpid", jobject.getString("tpid"));
				            tm.put("price", jobject.getString("price"));
				            tm.put("source", jobject.getString("source"));
				            tm.put("state", jobject.getString("state"));
				            tm.put("stateicon", jobject.getString("stateicon"));
				            tm.put("avapagnum", jobject.getString("avapagnum"));
				            tm.put("sharetitle", jobject.getString("sharetitle"));
				            tm.put("sharetext", jobject.getString("sharetext"));
				            tm.put("shareurl", jobject.getString("shareurl"));
				            tm.put("sharepic", jobject.getString("sharepic"));
				            
				            
				            dataList.add(tm);
						}
						
						imgList.clear();
						
						JSONArray jAdlist = obj.getJSONArray("_adlst");
						for(int i=0;i<jAdlist.length();i++)
						{
							JSONObject jobject = jAdlist.getJSONObject(i);
				            String url = jobject.getString("adpurl");
				            ScrollImage img = new ScrollImage(url);
				            img.GuideId = jobject.getString("adinfoid");				            
				            imgList.add(img);
						}																		
						// For example, after page 1 parses, pagindex becomes 2 and the next
						// pull-up requests "2".
						pagindex++;
					}
				} catch (JSONException e) {

				}
				
				// With no rows the list shows an empty-state background and a transparent divider;
				// otherwise the white background, full width and zero padding are restored.
				if(dataList.size()==0){
					listview.getRefreshableView().setBackgroundResource(R.drawable.nodata_);
					listview.getRefreshableView().setDivider(getResources().getDrawable(R.color.transparent));
				}				
				else {
					ViewGroup.LayoutParams params = listview.getRefreshableView().getLayoutParams();
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					listview.getRefreshableView().setPadding(0, 0, 0, 0);
					listview.getRefreshableView().setLayoutParams(params);
					listview.getRefreshableView().setBackgroundColor(Color.WHITE);	
					if(header!=null)
						listview.getRefreshableView().removeHeaderView(header);
					// The header is rebuilt on every load that has rows, so the banners follow the
					// newest ad list.
					header = CommonViews.initViewFlow(getActivity(), imgList);
					listview.getRefreshableView().addHeaderView(header);
				}
					
				// The adapter is created once; later loads only notify it, because it already
				// wraps dataList.
				if(adapter == null){
					adapter = new InfoListAdapter(getActivity(), dataList);
					listview.setAdapter(adapter);
				}
				else
					adapter.notifyDataSetChanged();
				
			}
			
			@Override
			public void fail() {
				dialog.dismiss();
				listview.onRefreshComplete();
			}
		},getActivity());
	}				
	
	/**
	 * Each item is a map built in load whose values are all Strings, so the toString calls below
	 * return them as they are.
	 */
	class InfoListAdapter extends ArrayAdapter<Map<String, Object>> {
		public InfoListAdapter(Activity activity,List<Map<String, Object>> listItems) {
			super(activity,0, listItems);	
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final Activity activity = (Activity) getContext();
			ViewHolder viewHolder;
			final Map<String, Object> info = getItem(position);
			// A new row finds its child views once and caches them in its tag; a recycled row
			// reuses the cached holder.
			if (convertView == null) {
				LayoutInflater inflater = activity.getLayoutInflater();
				convertView = inflater.inflate(R.layout.info_list_item, null);
				viewHolder = new ViewHolder();
				viewHolder.tvAuthor = (TextView) convertView.findViewById(R.id.tv_author);
				viewHolder.ivAuthorIcon = (ImageView) convertView.findViewById(R.id.iv_authoricon);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.tvSubTitle = (TextView) convertView.findViewById(R.id.tv_subtitle);
				viewHolder.tvSource = (TextView) convertView.findViewById(R.id.tv_source);
				viewHolder.layShare = (LinearLayout) convertView.findViewById(R.id.lay_share);
				viewHolder.tvShareNum = (TextView) convertView.findViewById(R.id.tv_sharenum);
				viewHolder.ivStateIcon = (ImageView) convertView.findViewById(R.id.iv_stateicon);
				viewHolder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
				convertView.setTag(viewHolder);
			} else {
			    viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tvAuthor.setText(info.get("author").toString());
			viewHolder.tvTime.setText(info.get("time").toString());
			viewHolder.tvTitle.setText(info.get("title").toString());
			viewHolder.tvSubTitle.setText(info.get("subtitle").toString());
			viewHolder.tvSource.setText(info.get("source").toString());
			viewHolder.tvShareNum.setText(info.get("sharenum").toString());
			
			// Both branches set both visibilities because a recycled row keeps whatever the
			// previous item left. State "0" hides sharing and makes the state icon start a
			// purchase.
			if("0".equals(info.get("state").toString()))
			{
				viewHolder.layShare.setVisibility(View.GONE);
				viewHolder.ivStateIcon.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(info.get("stateicon").toString(), viewHolder.ivStateIcon);
				viewHolder.ivStateIcon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String infoId = info.get("infoid").toString();
						final String infoTitle = info.get("title").toString();
						final String infoPrice= info.get("price").toString();
						
						// A non-numeric avapagnum throws NumberFormatException here. A positive
						// count, for example 2, leads to a confirm dialog and a package purchase;
						// 0 or less offers a single purchase or the package screen.
						int num = Integer.parseInt(info.get("avapagnum").toString());
						if(num>0)
						{
							// Only message what 1 from this dialog triggers the purchase; any
							// other value does nothing.
							DialogUtil.showDialogFromConfig(activity, "确认", "确定购买此资讯？\r\n", "取消", "立即购买", new Handler(){
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if(msg.what==1) 
										PayInformation(infoId,infoTitle,infoPrice,true);
								}});
						}
						else{
							// Here what 0 buys this item alone and what 1 opens
							// InformationPackageActivity.
							DialogUtil.showDialogFromConfig(activity, "提醒", "购买资讯后所有用户均可看到您的新闻，<Br>还有更优惠的套餐包哦！", "我要单买", "立即购买套餐包", new Handler(){
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if(msg.what==0){
										PayInformation(infoId,infoTitle,infoPrice,false);
									}
									else if(msg.what==1){
										startActivity(new Intent(getActivity(), InformationPackageActivity.class));										
									}
								}});
						}												
					}					
				});
			}
			else
			{
				viewHolder.layShare.setVisibility(View.VISIBLE);
				viewHolder.ivStateIcon.setVisibility(View.GONE);
				viewHolder.layShare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ShareUtil.showShare(getActivity(), info.get("sharetitle").toString(),
								info.get("sharetext").toString(),
								info.get("shareurl").toString(),
								info.get("sharepic").toString());
					}
				});
			}															
			
			ImageLoader.getInstance().displayImage(info.get("authoricon").toString(), viewHolder.ivAuthorIcon);
			ImageLoader.getInstance().displayImage(info.get("picture").toString(), viewHolder.ivPic);
			
			// The listener is set again on every bind so that a recycled row opens its current
			// item.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), InformationDetailActivity.class);
					intent.putExtra("infoId", (String) info.get("infoid"));
					startActivity(intent);
				}
			});			
			
			return convertView;
		}
	}
	
	/**
	 * Caches one row's child views so getView does not search for them on every bind.
	 */
	static class ViewHolder {
		private TextView tvAuthor;
		private TextView tvTime;
		private TextView tvTitle;
		private TextView tvSubTitle;
		private TextView tvShareNum;
		private TextView tvSource;
		private LinearLayout layShare;
		private ImageView ivAuthorIcon;
		private ImageView ivPic;
		private ImageView ivStateIcon;
	}
	
	/**
	 * A package purchase skips the pay-option request and goes straight to BuyInformation with an
	 * empty pay type; infoTitle and infoPrice are used only by the pay dialog.
	 */
	private void PayInformation(final String infoId,final String infoTitle,final String infoPrice,final boolean isPackage){
		
		if(isPackage){
			BuyInformation(infoId,"",true);
		}
		else{
			new DataUtil().GetInformationPayInfo(infoId, new TaskCallback() {
				Dialog dialog;
				@Override
				public void start() {
					dialog = DialogUtil.showProgressDialog(getActivity(), "", "");
				}		
				@Override
				public void processResp(String resp) {		
					dialog.dismiss();
					try {
						JSONObject obj = new JSONObject(resp);
						// A result other than "0" shows the server's data text as a toast.
						if(obj.getString("result").equals("0")){
							obj = obj.getJSONObject("data");
							String upaytps = obj.getString("upaytps");
							final String payType = obj.getString("paytp");
							
							// upaytps and paytp are passed to the pay dialog unchanged, and its
							// handler receives the chosen type.
							DialogUtil.showPayDialog(getActivity(), infoTitle,infoPrice, upaytps, payType, new Handler(){
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// The chosen pay type arrives as msg.what and is sent as text.
									BuyInformation(infoId,msg.what + "",false);
								}});						

						}
						else
							Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
					}
				}
				@Override
				public void fail() {
					dialog.dismiss();
				}
			},getActivity());	
		}
	}
	
    /**
     * payType is "" for package purchases; "1" is handled like a package, while "2" and "3" expect
     * provider parameters in the reply.
     */
    private void BuyInformation(final String infoId,final String payType,final boolean isPackage)
    {
    	new DataUtil().BuyInformation(infoId, payType, isPackage,	new TaskCallback() {
			Dialog dialog;
			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "");
			}		
			@Override
			public void processResp(String resp) {		
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					if(obj.getString("result").equals("0")){
						
						// After a package or balance purchase the list is reloaded from page 1,
						// so that the item's state is refreshed.
						if(isPackage || payType.equals("1")){
							Toast.makeText(getActivity(),"支付成功",Toast.LENGTH_SHORT).show();                	    	
							pagindex = 1;
							load();		
						}
						else{
							obj = obj.getJSONObject("data");
							// The order codes go to the provider call together with that
							// provider's parameter string; pay types other than "2" or "3" take no
							// further action.
							String odcds = obj.getString("ordercodes");
							
							// Types "2" and "3" start the provider's payment.
							if(payType.equals("2"))	
							{					
								String ali_pm = obj.getString("ali_pm");								
								PayUtil.AliPay(getActivity(), ali_pm, odcds,null);	
							}									
							else if(payType.equals("3"))
							{										
								String wx_pm = obj.getString("wx_pm");										
								PayUtil.WxPay(getActivity(), wx_pm, odcds,null);
							}
						}
											
					}
					else
						Toast.makeText(getActivity(), obj.getString("data"), Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
				}
			}
			@Override
			public void fail() {
				// On failure only the dialog closes; the list and pagindex stay as they were.
				dialog.dismiss();
			}
    	}, getActivity());			    	
    }
}
