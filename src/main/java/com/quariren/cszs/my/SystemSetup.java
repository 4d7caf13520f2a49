/*
 * A settings screen with three tappable rows: clear the app cache, check for an update, and open
 * the about-us page in a web view. On creation it collects the LinearLayout children of main_lay
 * in layout order, and setClick binds the first three of them to these actions. The layout must
 * therefore provide at least three such rows, or setClick throws. The update check goes through
 * Umeng's update agent with its automatic popup turned off. A listener then shows the update
 * dialog or a toast for each result status.
 */
package com.quariren.cszs.my;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quariren.cszs.App;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zj.foot_city.BaseWebview;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SystemSetup extends BaseActivity
{
	LinearLayout main_lay;
	/**
	 * Only direct LinearLayout children of main_lay, in layout order; setClick uses indexes 0, 1
	 * and 2.
	 */
	List<LinearLayout> lays;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sys_setup);
		setTopText("系统设置");
		main_lay = (LinearLayout)findViewById(R.id.main_lay);
		lays=new ArrayList<LinearLayout>();
		setLeftButton(R.drawable.tit_back, new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
				
			}
		});
		// Children that are not LinearLayouts are skipped, so list indexes count LinearLayouts
		// only, not every child view.
		for(int i = 0;i<main_lay.getChildCount();i++){
			if(main_lay.getChildAt(i) instanceof LinearLayout){
				lays.add((LinearLayout) main_lay.getChildAt(i));
			}
		}
		// Must run after the loop has filled lays, or the get calls would fail on an empty list.
		setClick();
	}
	private void setClick(){
		lays.get(0).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				((App)getApplication()).clearCache();
				Toast.makeText(SystemSetup.this, "成功清除缓存", Toast.LENGTH_LONG).show();
			}
		});
		lays.get(1).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				update();
				
			}
		});
		lays.get(2).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(SystemSetup.this,BaseWebview.class);
				intent.putExtra("url", Configuration.ABOUT_US);
				intent.putExtra("title", "关于我们");
				startActivity(intent);
			}
		});
	}
	/** 软件升级 */
	private void update()
	{
		// With the automatic popup off, the listener below decides what the user sees for each
		// status.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// Status values other than 0 to 3 match no case and produce no feedback.
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SystemSetup.this, updateInfo);
					// Checked after the dialog is shown, so the skip toast appears only when the
					// agent reports this version as ignored.
					if (UmengUpdateAgent.isIgnore(SystemSetup.this, updateInfo)) {
						Toast.makeText(SystemSetup.this, "已经跳过此次更新",
								Toast.LENGTH_SHORT).show();
					}
					break;
				case 1: // has no update
					Toast.makeText(SystemSetup.this, "没有更新", Toast.LENGTH_SHORT)
							.show();
					break;
				case 2: // none wifi
					Toast.makeText(SystemSetup.this, "没有wifi连接， 只在wifi下更新",
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(SystemSetup.this, "超时", Toast.LENGTH_SHORT)
							.show();
					break;
				}
			}
		});

		// Starts the check; the result arrives later through the listener registered above.
		UmengUpdateAgent.update(SystemSetup.this);
	}
}
