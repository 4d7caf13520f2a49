/*
 * Main screen: a bottom bar of five fragment tabs, plus startup work done once it appears.
 * onCreate stores screen density and width in Configuration, builds the tabs, and starts push,
 * update checks and the sharing SDK. It then loads server config and runs AppValidateTask, whose
 * result may show a blocking notice or end the app. The activity also owns the avatar flow: a
 * gallery pick or camera shot arrives in onActivityResult and goes to the system crop activity.
 * The cropped bitmap is then uploaded, after which the My tab reloads. Other screens can select a
 * tab by setting the static CurrentTabIndex before this activity resumes.
 */
package com.quariren.cszs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.alibaba.fastjson.JSON;
import com.igexin.sdk.PushManager;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.HttpPostUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.information.InformationFragment;
import com.quariren.cszs.my.My;
import com.quariren.cszs.order.OrderFragment;
import com.quariren.cszs.shop.ActivityFragment;
import com.quariren.cszs.shop.MainFragment;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.ShareUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainTabActivity extends BaseActivity {
	public FragmentTabHost mTabHost;

	private LayoutInflater layoutInflater;
	/**
	 * The three arrays are parallel: index i gives the fragment, icon and label of tab i. The
	 * label is also the tab tag used later to find the fragment, e.g. 我的 for My. The loop reads
	 * fragmentArray.length, so all three must have the same length.
	 */
	private Class fragmentArray[] = { OrderFragment.class, ActivityFragment.class, MainFragment.class,
			InformationFragment.class, My.class };
	private int mImageViewArray[] = { R.drawable.tab2_bg,R.drawable.tab5_bg, R.drawable.tab1_bg,R.drawable.tab6_bg,
			R.drawable.tab4_bg };
	private String mTextviewArray[] = {"订单", "促销","商品", "资讯",  "我的" };

	/**
	 * Static so any screen can request a tab. -1 means no pending request.
	 */
	public static int CurrentTabIndex = -1;
	/**
	 * Time of the last back press that did not exit; starts at 0.
	 */
	private long delay = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_layout);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		Configuration.DENSITY = metric.density;
		Configuration.SCWIDTH = metric.widthPixels;
		initView();
		PushManager.getInstance().initialize(this.getApplicationContext());
		update();
		ShareSDK.initSDK(this);
		initSysData();

		new AppValidateTask(new AppValidateTask.OnValidateListener() {

			@Override
			public void onValidate(final int remainDays, String message) {

				// The notice appears only when 45 or fewer days remain, and it can be closed only
				// with its button. With 30 days left, the message's XX becomes 30天. At 0 days,
				// confirming ends the app.
				if (remainDays <= 45) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
					builder.setMessage(message.replace("XX", remainDays + "天"));
					builder.setCancelable(false);
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							if (remainDays <= 0) {
								App.get().exit();
							}
						}
					});

					builder.create().show();
				}
			}
		}).execute();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		layoutInflater = LayoutInflater.from(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);

		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		int count = fragmentArray.length;
		for (int i = 0; i < count; i++) {

			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));

			mTabHost.addTab(tabSpec, fragmentArray[i], null);

		}

		// Index 4 is the fifth tab, My, which is shown first.
		mTabHost.setCurrentTab(4);

	}

	/**
	 * 生成底部标签的图标和文字视图
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);

		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);

		textView.setText(mTextviewArray[index]);

		return view;
	}

	public void initSysData() {
		// Fetches app config for the stored city. On result 0 it fills the about text, service
		// phone, guide URL and protocol in Configuration. Non-zero results and failures leave the
		// previous values.
		new DataUtil().getConfig4App(ShareUtil.get("city"), new TaskCallback() {
			
			@Override
			public void start() {
				
			}
			
			@Override
			public void processResp(String resp) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(resp);
					if (jobj.getInt("result") == 0) {
						jobj = jobj.getJSONObject("data");
						Configuration.ABOUT_US = jobj.getString("about");
						Configuration.servicetel = jobj.getString("servicetel");
						Configuration.GUIDE = jobj.getString("hurl");
						Configuration.protocol = jobj.getString("protocol");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void fail() {
				
			}
		}, this);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 判断是否在五秒之内连续点击返回键，是则退出，否则不退出
			if (System.currentTimeMillis() - delay < 5 * 1000) {
				((App) getApplication()).exit();
			} else {
				// A first press, or one more than 5000 ms after the last recorded one, only
				// records the time and shows a hint.
				delay = System.currentTimeMillis();
				Toast.makeText(this, "再按一次返回键退出", Toast.LENGTH_SHORT).show();
			}
			// Back is always consumed here, so the default finish never runs.
			result = true;

		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Cropped avatar from the crop activity, read by upLoadHeadImg's background thread.
	 */
	private Bitmap bitmap;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored entirely.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// The DATA column of the first returned row is taken as the image file path.
			case CODE_GALLERY_REQUEST:
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				Cursor cursor = cr.query(uri, null, null, null, null);
				if (cursor == null) {
					break;
				}
				// getColumnIndexOrThrow throws if the provider has no DATA column. The cursor is
				// closed either way.
				try {
					cursor.moveToFirst();
					fileUrl = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				} finally {
					cursor.close();
				}
				try {
					cutPhoto(fileUrl);
				} catch (Exception e) {
					System.out.println("图片获取失败!");
				}
				break;
			case CODE_CAMERA_REQUEST:
				if (hasSdcard()) {
					// Camera output is expected at HEAD_DIR plus fileName. Without mounted
					// external storage the result is dropped.
					fileUrl = Configuration.HEAD_DIR + fileName;
					cutPhoto(fileUrl);
				}
				break;

			case CODE_RESULT_REQUEST:
				// The crop intent asked for return-data, so the 180x180 bitmap comes back in the
				// data extra.
				Bitmap bm = data.getParcelableExtra("data");
				bitmap = bm;
				upLoadHeadImg();
				break;
			}
		}

	}

	// Image SavePath
	public static String img_path = "";
	/**
	 * Computed once when the class loads, so every capture and upload in the process uses the same
	 * name.
	 */
	public static String fileName = (System.currentTimeMillis()) + ".jpg";
	public static String fileUrl = "";

	// Request Code
	public static final int CODE_GALLERY_REQUEST = 1001;
	public static final int CODE_CAMERA_REQUEST = 1002;
	public static final int CODE_RESULT_REQUEST = 1003;

	/**
	 * Opens a chooser for the system crop action on the file, returning the bitmap inline; its
	 * result comes back as CODE_RESULT_REQUEST.
	 */
	private void cutPhoto(String uri) {
		File file = new File(uri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(file), "image/*");
		intent.putExtra("crop", "true");// crop=true 有这句才能出来最后的裁剪页面.
		intent.putExtra("aspectX", 5);// 这两项为裁剪框的比例.
		intent.putExtra("aspectY", 5);// x:y=1:1
		intent.putExtra("outputX", 180);// 图片输出大小
		intent.putExtra("outputY", 180);
		intent.putExtra("return-data", true);
		startActivityForResult(Intent.createChooser(intent, "图片裁剪"), CODE_RESULT_REQUEST);

	}

	public boolean hasSdcard() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Uploads the bitmap as PNG to Member/UpdatePhoto, with the session SID sent as JSON text,
	 * behind a progress dialog.
	 */
	private void upLoadHeadImg() {
		if (bitmap == null)
			return;
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			Dialog dialog;

			public void start() {
				dialog = DialogUtil.showProgressDialog(MainTabActivity.this, "", "");
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				start();
			}

			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					HttpPostUtil post = new HttpPostUtil(DataUtil.URL + "Member/UpdatePhoto");
					Map<String, String> tm = new HashMap<String, String>();
					tm.put("sid", Configuration.getSID());
					String sjosn = JSON.toJSONString(tm);
					post.addTextParameter(sjosn);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// The quality value is ignored for lossless PNG.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					post.fileByte = baos.toByteArray();
					post.fileName = fileName;
					byte[] tb = post.send();
					result = new String(tb);

				} catch (Exception e) {
					e.printStackTrace();
				}

				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dialog.dismiss();
				// null means the request threw in doInBackground.
				if (result == null) {
					Toast.makeText(MainTabActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
					return;
				}
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("result") == 0) {
						// Finds the My fragment by its tab tag and reloads it so the new avatar
						// appears. A non-zero result shows the server's data text instead.
						Fragment mFragment = getSupportFragmentManager().findFragmentByTag("我的");
						((My) mFragment).load();
						Toast.makeText(MainTabActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(MainTabActivity.this, obj.getString("data"), Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					return;
				}
			}
		};
		task.execute();
	}

	/**
	 * Update prompts are handled here instead of by the automatic popup. Status 0 shows the update
	 * dialog, 2 and 3 show toasts, and other statuses do nothing.
	 */
	private void update() {
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainTabActivity.this, updateInfo);
					break;
				case 2: // none wifi
					Toast.makeText(MainTabActivity.this, "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(MainTabActivity.this, "超时", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});

		UmengUpdateAgent.update(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// If setCurrentTab throws, the index is not reset, so the same tab is tried again on
			// the next resume.
			if (CurrentTabIndex >= 0) {
				mTabHost.setCurrentTab(CurrentTabIndex);
				CurrentTabIndex = -1;
			}
		} catch (Exception e) {
		}
	}
}
