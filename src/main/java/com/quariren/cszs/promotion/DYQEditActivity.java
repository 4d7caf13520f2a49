/*
 * Hosts DYQAddFragment to edit an existing coupon whose id arrives as the intent extra "id", and
 * adds a delete action in the title bar. Delete first asks for confirmation through a dialog that
 * reports back to a Handler. It then calls DeleteCouponInfo and finishes the activity when the
 * result is 0. The fragment is created with newInstance(couponid) and placed into frame_layout.
 */
package com.quariren.cszs.promotion;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Toast;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 代用券管理修改界面
 */
public class DYQEditActivity extends BaseActivity {
	/**
	 * The same id is used by the delete request and passed to the fragment.
	 */
	String couponid;
	private FragmentManager fmg = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_fragment);
		setTopText("工厂抵用券");
		
		couponid = getIntent().getStringExtra("id");
		
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setRightText("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showDialogFromConfig(DYQEditActivity.this, "提醒", "是否删除该抵用券?", 
						"取消","确定",
						new Handler(){
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);
								
								// Only a message whose what is 1 starts the delete; any other
								// value does nothing.
								if(msg.what==1){
									new DataUtil().DeleteCouponInfo(couponid, new TaskCallback() {
										@Override
										public void start() {
										}
										
										@Override
										public void processResp(String resp) {
											try {
												JSONObject obj = JSonPrase.convert(resp, DYQEditActivity.this);
												// A non-zero result shows no message and leaves the
												// activity open; only a JSON parse error shows the
												// failure toast.
												if(obj.getInt("result")==0){
													Toast.makeText(DYQEditActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
													finish();
												}
											} catch (JSONException e) {
												Toast.makeText(DYQEditActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
											}
										}
										
										@Override
										public void fail() {
										}
										
									}, DYQEditActivity.this);
								}
							}
						});
			}
		});
		
		fmg = getSupportFragmentManager();
		DYQAddFragment fragment = DYQAddFragment.newInstance(couponid);
		FragmentTransaction fts = fmg.beginTransaction();
		fts.replace(R.id.frame_layout, fragment, fragment.getClass().toString());
		fts.commit();
	}

}
