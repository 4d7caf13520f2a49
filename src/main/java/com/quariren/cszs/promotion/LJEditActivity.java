/*
 * Screen for editing one promotion. It takes the promotion id from the launching intent's "id"
 * extra and places an LJAddFragment built with that id into R.id.frame_layout. The top bar gives a
 * back button that finishes the activity and a right-side action that asks for confirmation before
 * calling DataUtil.DeletePromotionInfo. A result of 0 shows a toast and closes the screen.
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

public class LJEditActivity extends BaseActivity {

	private FragmentManager fmg = null;
	String promid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_with_fragment);
		setTopText("累计返利促销");
		// Set by the list screen's row click. The same id drives both deletion and the fragment's
		// load and save.
		promid = getIntent().getStringExtra("id");
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		setRightText("删除", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog reports the user's choice through this Handler. Only msg.what == 1
				// starts the deletion.
				DialogUtil.showDialogFromConfig(LJEditActivity.this, "提醒", "是否删除该累计返利活动?", "取消", "确定", new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg.what==1){
							new DataUtil().DeletePromotionInfo(promid, new TaskCallback() {
								
								@Override
								public void start() {
								}
								
								@Override
								public void processResp(String resp) {
									try {
										JSONObject obj = JSonPrase.convert(resp,LJEditActivity.this);
										// The activity closes only when result is 0. Any other
										// result leaves the screen open with no message.
										if (obj.getInt("result") == 0) {
											Toast.makeText(LJEditActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
											finish();
										}
									} catch (JSONException e) {
										Toast.makeText(LJEditActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
									}
								}
								
								@Override
								public void fail() {
								}
							}, LJEditActivity.this);
						}
					}
				});
			}
		});

		fmg = getSupportFragmentManager();

		LJAddFragment info = LJAddFragment.newInstance(promid);

		FragmentTransaction fts = fmg.beginTransaction();
		// The tag is the fragment's class name string, and replace removes any fragment already in
		// the frame.
		fts.replace(R.id.frame_layout, info, info.getClass().toString());
		fts.commit();
	}

}
