/*
 * Screen for creating or editing one goods listing, optionally deleting it when opened with a
 * listing id. In onCreate it reads the intent extras and wires the views, then loads the existing
 * listing through GetGoodsInfo when an id is given. The activity-type spinner sets spinner1index,
 * which decides which price block is shown and how the picked goods in goodslist are rendered and
 * submitted. Picked goods, cities and pictures come back through onActivityResult under request
 * codes 11, 1000 and the PictureFuns codes. submit checks the inputs and sends everything through
 * EditGoodsV2, then sets the IFLOAD flags of the list screens and finishes.
 */
package com.quariren.cszs.v2;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker1;
import com.google.zxing.client.android.CaptureActivity;
import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;
import com.quariren.cszs.control.MyGridView;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shop.GoodsManagerFragment;
import com.quariren.cszs.util.DialogUtil;
import com.zj.foot_city.local.MuiltSelectCityByProvinceActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MSRelease extends BaseActivity {

	/**
	 * The selected position becomes spinner1index and is sent as the activity type; the code
	 * treats 1 as the timed-slot mode with its own time spinner and 3 as the package mode holding
	 * several goods with quantities.
	 */
	private static final String[] spinner1Options = { "普通商品", "一元秒杀", "特价商品", "优惠套餐" };
	Spinner spinner1, spinner2, SPGoodsType;
	TextView city, time1, time2, bjq;
	Button submit;
	EditText count, goodsName, cp, goodsDesc;
	RadioGroup radio;
	LinearLayout goods_title_lay, goods_lay, xsjg_lay, yyms_lay,
			goods_type_lay;
	private ArrayAdapter<String> adapter, adapter1;
	private ArrayAdapter<String> GoodsTypeAdapter;
	ImageButton scan_goods, add_goods;
	/**
	 * Goods picked for the listing, null until the first pick or load; outside mode 3 it is
	 * trimmed to one entry, and the first entry's id is sent as bgid.
	 */
	ArrayList<ViewEntity> goodslist;

	/**
	 * The first selection callback after the category adapter is attached is swallowed, so
	 * typeIndex stays -1 until the user really picks a category.
	 */
	boolean isSPGoodsTypeFirst = true;

	MyGridView PictureGridView;
	/**
	 * Ids of the chosen cities, from the city picker or the loaded listing; an empty value blocks
	 * submit.
	 */
	String cityIds = "";

	int spinner1index = 0;
	PictureFuns pictureFuns = null;
	private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Index into typeid; -1 means no category chosen, which submit rejects only when no goods are
	 * picked.
	 */
	private int typeIndex = -1;
	private int timeIndex = 0;
	/**
	 * Time slot id of a loaded listing, used only to preselect the matching entry when the slot
	 * list arrives.
	 */
	String atid;
	
	/**
	 * Listing id extra: non-null switches to edit mode and is passed unchanged to EditGoodsV2 and
	 * DelGoods.
	 */
	String id;
	String openfrom, activitytype;

	String[] typeid; // 商品分类id
	/**
	 * Set to null whenever the mode is not 1, which submit reads as "no time slot".
	 */
	String[] timeid; // 秒杀时间id

	String[] typename; // 商品分类name
	String[] timename; // 秒杀时间name

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.release);

		// Extras: "id" selects edit mode, "openfrom" equal to "search" opens the goods chooser at
		// once, and "ats" preselects the activity type.
		id = getIntent().getStringExtra("id");
		openfrom = getIntent().getStringExtra("openfrom");
		activitytype = getIntent().getStringExtra("ats");

		spinner1 = (Spinner) findViewById(R.id.spinner1);
		goodsName = (EditText) findViewById(R.id.goodsName);
		goodsDesc = (EditText) findViewById(R.id.goodsDesc);
		goods_type_lay = (LinearLayout) findViewById(R.id.goods_type_lay);
		SPGoodsType = (Spinner) findViewById(R.id.SPGoodsType);

		cp = (EditText) findViewById(R.id.cp);
		submit = (Button) findViewById(R.id.submit);
		count = (EditText) findViewById(R.id.count);
		spinner2 = (Spinner) findViewById(R.id.spinner2);
		radio = (RadioGroup) findViewById(R.id.radio);
		goods_title_lay = (LinearLayout) findViewById(R.id.goods_lay);
		goods_lay = (LinearLayout) findViewById(R.id.goods_lay);
		city = (TextView) findViewById(R.id.city);
		time1 = (TextView) findViewById(R.id.time1);
		time2 = (TextView) findViewById(R.id.time2);
		bjq = (TextView) findViewById(R.id.bjq);
		xsjg_lay = (LinearLayout) findViewById(R.id.xsjg_lay);
		yyms_lay = (LinearLayout) findViewById(R.id.yyms_lay);
		add_goods = (ImageButton) findViewById(R.id.add_goods);
		scan_goods = (ImageButton) findViewById(R.id.scan_goods);
		
		// Uses request code 11 like the add and scan buttons, so the chooser's result is handled
		// by the same branch of onActivityResult, here with index 0.
		if("search".equals(openfrom)){	
			Intent t = new Intent(MSRelease.this, ChooseGoods.class);
			t.putExtra("index", 0);		
			startActivityForResult(t, 11);			
		}		

		// Edit mode hides the category selector, fills the form from the server and adds a delete
		// action to the title bar.
		if (id != null) {
			setTopText("修改商品");
			goods_type_lay.setVisibility(View.GONE);
			loadInfo();
			setRightText("删除", new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					DialogUtil.showDialogFromConfig(MSRelease.this, "提醒",
							"是否删除该商品?", "取消", "确定", new Handler() {
								public void handleMessage(
										android.os.Message msg) {
									super.handleMessage(msg);
									// Only a message whose what is 1 triggers deletion; any other
									// message closes nothing.
									if (msg.what == 1) {
										new DataUtil().DelGoods(id,
												new TaskCallback() {

													@Override
													public void start() {
													}

													@Override
													public void processResp(
															String resp) {
														try {
															JSONObject obj = new JSONObject(
																	resp);
															// A result of 0 means success; any other result or a
															// parse error leaves the screen open without a
															// message.
															if (obj.getInt(
																	"result") == 0) {
																Toast.makeText(
																		MSRelease.this,
																		"删除成功",
																		Toast.LENGTH_SHORT)
																		.show();
																// Sets the IFLOAD flags of both screens that start this
																// one before closing, the same as after a successful submit.
																GoodsManagerFragment.IFLOAD = true;
																ActivityGoodsManagerActivity.IFLOAD = true;
																finish();
															}

														} catch (JSONException e) {
														}

													}

													@Override
													public void fail() {
													}
												}, MSRelease.this);
									}
								};
							});

				}
			});
		} else {
			setTopText("发布商品");
		}
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bjq.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Price comparison needs a picked goods and uses only the first entry; package
				// mode is refused with a message.
				if (goodslist != null && goodslist.size() > 0) {
					if (spinner1index != 3) {
						Intent t = new Intent(MSRelease.this,
								BJQListActivity.class);
						t.putExtra("id", goodslist.get(0).getId());
						t.putExtra("name", goodslist.get(0).getName());
						startActivity(t);
					} else {
						Toast.makeText(MSRelease.this, "套餐暂不支持比价",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(MSRelease.this, "非扫码或选择商品无法进行比价。",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		city.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MSRelease.this,
						MuiltSelectCityByProvinceActivity.class);
				// The current ids are handed to the picker as "selectCitys"; its answer comes back
				// under request code 1000.
				i.putExtra("selectCitys", cityIds);
				startActivityForResult(i, 1000);
			}

		});

		time1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both pickers start at now and forbid earlier dates; the listener index, 1 here
				// and 2 below, picks the field to fill.
				new SlideDateTimePicker1.Builder(getSupportFragmentManager())
						.setListener(new MySlideDateTimeListener(1))
						.setInitialDate(new Date()).setMinDate(new Date())
						.build().show();

			}
		});
		time2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new SlideDateTimePicker1.Builder(getSupportFragmentManager())
						.setListener(new MySlideDateTimeListener(2))
						.setInitialDate(new Date()).setMinDate(new Date())
						.build().show();

			}
		});

		// PictureFuns holds the selected and uploaded picture lists; the grid is reloaded through
		// LoadGridView after each change.
		PictureGridView = (MyGridView) findViewById(R.id.gv_picture);
		pictureFuns = new PictureFuns();
		pictureFuns.LoadGridView(this, PictureGridView);

		// initView sets the spinner selection and starts the category download, so it must run
		// after all views are bound.
		initView();

		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
		// Default state: radiobutton1 is sent as st "1" by submit.
		radio.check(R.id.radiobutton1);
	}

	boolean noclear = false;

	/**
	 * Rebuilds every goods row from goodslist on each call. Mode 3 uses a row with an editable
	 * quantity and shows the rows; other modes build the rows but keep the container hidden.
	 * Tapping a row image asks for confirmation, removes the entry with that id and calls addLay
	 * again. submit reads quantities by child position, so rows must stay in goodslist order.
	 */
	private void addLay() {
		goods_lay.removeAllViews();
		if (goods_lay != null && goodslist != null) {
			if (spinner1index != 3) {
				for (final ViewEntity entity : goodslist) {
					LinearLayout lay = (LinearLayout) LayoutInflater.from(this)
							.inflate(R.layout.release_goods_item, null);
					TextView name = (TextView) lay.findViewById(R.id.name);
					ImageView img = (ImageView) lay.findViewById(R.id.img);
					name.setText(entity.getName());
					final String id = entity.getId();
					img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// The entry is looked up again by the captured id because the list may
							// have changed since this row was built.
							ViewEntity tentity = null;
							for (ViewEntity entity : goodslist) {
								if (entity.getId().equals(id)) {
									tentity = entity;
									break;
								}
							}
							DialogUtil.showDialogFromConfig(MSRelease.this,
									"提醒", "确认更换" + tentity.getName() + "商品？",
									"取消", "确定", new Handler() {
										public void handleMessage(
												android.os.Message msg) {
											if (msg.what == 1) {
												for (ViewEntity entity : goodslist) {
													if (entity.getId().equals(
															id)) {
														goodslist
																.remove(entity);
														break;

													}
												}
												addLay();
											}
										};

									});

						}

					});
					goods_lay.addView(lay);
					// In single-goods modes the rows stay hidden; the choice is shown through
					// goodsName, which is set from the first pick.
					goods_title_lay.setVisibility(View.GONE);
					goods_lay.setVisibility(View.GONE);
				}
			} else {
				for (final ViewEntity entity : goodslist) {
					LinearLayout lay = (LinearLayout) LayoutInflater.from(this)
							.inflate(R.layout.release_goods_item_, null);
					TextView name = (TextView) lay.findViewById(R.id.name);
					ImageView img = (ImageView) lay.findViewById(R.id.img);
					EditText count = (EditText) lay.findViewById(R.id.count);
					name.setText(entity.getName());
					// Entries without a quantity, such as fresh picks, start at "1"; loaded
					// package members keep their stored qut.
					count.setText(entity.getQut() == null ? "1" : entity
							.getQut());
					final String id = entity.getId();
					img.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ViewEntity tentity = null;
							for (ViewEntity entity : goodslist) {
								if (entity.getId().equals(id)) {
									tentity = entity;
									break;
								}
							}
							DialogUtil.showDialogFromConfig(MSRelease.this,
									"提醒", "确认更换" + tentity.getName() + "商品？",
									"取消", "确定", new Handler() {
										public void handleMessage(
												android.os.Message msg) {
											if (msg.what == 1) {
												for (ViewEntity entity : goodslist) {
													if (entity.getId().equals(
															id)) {
														goodslist
																.remove(entity);
														break;

													}
												}
												addLay();
											}
										};

									});

						}

					});
					goods_lay.addView(lay);
					goods_lay.setVisibility(View.VISIBLE);
					goods_title_lay.setVisibility(View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Downloads the goods categories, fills typename and typeid at matching positions so a spinner
	 * position maps straight to an id, and binds the category spinner.
	 */
	private void getGoodsTypeInfo() {
		new DataUtil().GetGoodsType4SP(new TaskCallback() {

			@Override
			public void start() {

			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						JSONArray array = obj.getJSONObject("data")
								.getJSONArray("_typelst");
						typename = new String[array.length()];
						typeid = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							typename[i] = array.getJSONObject(i)
									.getString("tpn");
							typeid[i] = array.getJSONObject(i).getString("tpid");
						}
					}
					GoodsTypeAdapter = new ArrayAdapter<String>(
							MSRelease.this, R.layout.simple_spinner_item,
							typename);
					GoodsTypeAdapter
							.setDropDownViewResource(R.layout.select_down_item);
					SPGoodsType.setAdapter(GoodsTypeAdapter);

					// 为SPGoodsType绑定监听器,获取点击事件
					SPGoodsType
							.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> adapterView,
										View view, int position, long id) {
									// A Spinner reports its initial item when the adapter is
									// attached; hiding that view leaves the spinner looking empty
									// and keeps typeIndex at -1.
									if (isSPGoodsTypeFirst) {
										view.setVisibility(View.INVISIBLE);
										isSPGoodsTypeFirst = false;
									} else {
										typeIndex = position;
									}
								}

								@Override
								public void onNothingSelected(AdapterView<?> adapterView) {
								}
							});

				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {

			}
		}, this);
	}

	/**
	 * Called by setLay each time mode 1 is selected, so the slot list is downloaded again on every
	 * switch into that mode.
	 */
	private void getSecondKill() {
		new DataUtil().GetTimeList4SP(new TaskCallback() {

			@Override
			public void start() {
			}

			@Override
			public void processResp(String resp) {
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						JSONArray array = obj.getJSONObject("data")
								.getJSONArray("_atlst");
						timename = new String[array.length()];
						timeid = new String[array.length()];
						for (int i = 0; i < array.length(); i++) {
							timename[i] = array.getJSONObject(i)
									.getString("atn");
							timeid[i] = array.getJSONObject(i).getString("atid");
							// Preselects the loaded slot: if atid matches the third returned id,
							// timeIndex becomes 2 and setSelection below shows that entry.
							if (atid != null && atid.equals(timeid[i])) {
								timeIndex = i;
							}
						}

					}
					adapter1 = new ArrayAdapter<String>(MSRelease.this,
							R.layout.simple_spinner_item, timename);
					adapter1.setDropDownViewResource(R.layout.select_down_item);
					spinner2.setAdapter(adapter1);

					// 为spinner2绑定监听器,获取点击事件
					spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapterView,
								View view, int position, long id) {
							timeIndex = position;
						}

						@Override
						public void onNothingSelected(
								AdapterView<?> adapterView) {
						}
					});

				} catch (JSONException e) {
				}
				// Runs outside the try, after the adapter and listener are set, so the saved or
				// chosen slot is shown once the list arrives.
				spinner2.setSelection(timeIndex);

			}

			@Override
			public void fail() {

			}
		}, this);
	}

	/**
	 * Modes 0, 2 and 3 show the price block xsjg_lay; mode 1 shows yyms_lay instead and fetches
	 * the time slots, matching submit, which requires the current price in every mode but 1.
	 */
	private void setLay() {
		if (spinner1index == 0) {
			yyms_lay.setVisibility(View.GONE);
			xsjg_lay.setVisibility(View.VISIBLE);
		}
		if (spinner1index == 2) {
			yyms_lay.setVisibility(View.GONE);
			xsjg_lay.setVisibility(View.VISIBLE);
		}
		if (spinner1index == 1) {
			getSecondKill();
			xsjg_lay.setVisibility(View.GONE);
			yyms_lay.setVisibility(View.VISIBLE);
		}
		if (spinner1index == 3) {
			yyms_lay.setVisibility(View.GONE);
			xsjg_lay.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		add_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent t = new Intent(MSRelease.this, ChooseGoods.class);
				// Both the chooser and the scanner receive the current mode as "index" and answer
				// under request code 11.
				t.putExtra("index", spinner1index);
				startActivityForResult(t, 11);
			}
		});
		scan_goods.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent t = new Intent(MSRelease.this, CaptureActivity.class);
				t.putExtra("index", spinner1index);
				startActivityForResult(t, 11);
			}
		});

		// 将可选内容与ArrayAdapter连接起来
		adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item,
				spinner1Options);

		// 设置下拉列表的风格
		adapter.setDropDownViewResource(R.layout.select_down_item);

		// 将adapter添加到spinner1中
		spinner1.setAdapter(adapter);

		/**
		 * 按传入的活动类型选中
		 */
		if (!"".equals(activitytype) && activitytype != null) {
			// A non-numeric "ats" is ignored, leaving the first option selected.
			try {
				spinner1.setSelection(Integer.parseInt(activitytype));
			} catch (Exception e) {
			}

		}

		// 为spinner1绑定监听器,获取点击事件
		spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView,
					View view, int position, long id) {
				// Leaving package mode keeps only the first pick: [A, B, C] becomes [A] after
				// switching to any other mode.
				if (position != 3 && goodslist != null && goodslist.size() > 1) {
					ViewEntity tn = goodslist.get(0);
					goodslist.clear();
					goodslist.add(tn);
				}
				if (position != 1) {
					// Dropping the slot ids makes submit send an empty atid; returning to mode 1
					// reloads them through setLay.
					timeid = null;
				}
				// Must be updated before setLay and addLay, which both read it.
				spinner1index = position;
				setLay();
				addLay();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
				
			}
		});
		// Categories are downloaded once per screen, not per mode change.
		getGoodsTypeInfo();
	}

	@Override
	protected void onActivityResult(int requestcode, int resultcode, Intent data) {
		super.onActivityResult(requestcode, resultcode, data);
		// Result 22 carries the picked goods. The first result adopts the returned list; later
		// results replace the list outside mode 3 and merge it in mode 3, skipping ids already
		// present: [A, B] plus returned [B, C] gives [A, B, C].
		if (requestcode == 11 && resultcode == 22) {
			goods_type_lay.setVisibility(View.GONE);
			if (goodslist == null) {
				goodslist = (ArrayList<ViewEntity>) data.getExtras()
						.getSerializable("entity");
			} else {
				if (spinner1index != 3) {
					goodslist.clear();
				}

				// This local list shadows the field, which is reached through MSRelease.this in
				// the loop below.
				ArrayList<ViewEntity> goodslist = (ArrayList<ViewEntity>) data
						.getExtras().getSerializable("entity");
				for (ViewEntity e : goodslist) {
					boolean ifAdd = true;
					for (ViewEntity e1 : MSRelease.this.goodslist) {
						if (e1.getId().equals(e.getId())) {
							ifAdd = false;
						}
					}
					if (ifAdd) {
						MSRelease.this.goodslist.add(e);
					}
				}
			}

			// The goods name field is prefilled from the first pick and can still be edited before
			// submit.
			if (goodslist != null && goodslist.size() > 0)
				goodsName.setText(goodslist.get(0).getName());
			addLay();
		} else if (requestcode == 1000 && resultcode == RESULT_OK) {
			cityIds = data.getStringExtra("id");
			city.setText(data.getStringExtra("name"));
		} else {
			if (resultcode == RESULT_OK) {
				// For a camera capture PictureFuns has already set TempPath; the path is added to
				// the selection with imgtype "1".
				if (requestcode == PictureFuns.REQUEST_CODE_FOR_CAPTURE) {
					if (pictureFuns.TempPath != null) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("imgpath", pictureFuns.TempPath);
						map.put("imgtype", "1");
						pictureFuns.SelectedPictureList.add(map);
						pictureFuns.LoadGridView(this, PictureGridView);
					}
				} else if (requestcode == PictureFuns.REQUEST_CODE_FOR_SELECTPIC) {
					if (data != null) {
						Uri contactData = data.getData();
						String[] proj = { MediaStore.Images.Media.DATA };
						// A gallery Uri is resolved to a file path through the MediaStore DATA
						// column; when the query yields no cursor, PictureFuns.getPath resolves it
						// instead.
						Cursor actualimagecursor = managedQuery(contactData,
								proj, null, null, null);
						if (actualimagecursor == null) {
							pictureFuns.TempPath = PictureFuns.getPath(this, contactData);
						} else {
							int actual_image_column_index = actualimagecursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							actualimagecursor.moveToFirst();
							pictureFuns.TempPath = actualimagecursor
									.getString(actual_image_column_index);
						}
						if (pictureFuns.TempPath != null) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("imgpath", pictureFuns.TempPath);
							map.put("imgtype", "1");
							pictureFuns.SelectedPictureList.add(map);
							pictureFuns.LoadGridView(this, PictureGridView);
						}
					}
				}
			}
		}
	}

	/**
	 * Checks run in order (city, category only when no goods are picked, current price except in
	 * mode 1, stock) and only the first failing one shows a message; when all pass, the request
	 * fields are derived and sent.
	 */
	private void submit() {
		if (cityIds == null || "".equals(cityIds)) {
			Toast.makeText(this, "请选择发布城市", Toast.LENGTH_SHORT).show();
		} else if ((goodslist == null || goodslist.size() == 0)
				&& typeIndex == -1) {
			Toast.makeText(this, "请选择所属分类", Toast.LENGTH_SHORT).show();
		} else if (spinner1index != 1 && cp.getText().toString().equals("")) {
			Toast.makeText(this, "现价不能为空", Toast.LENGTH_SHORT).show();
		} else if (count.getText().toString().equals("")) {
			Toast.makeText(this, "库存不能为空", Toast.LENGTH_SHORT).show();
		} else {
			String st = null;
			// radiobutton1 maps to "1" and any other choice to "0", the same mapping loadInfo uses
			// when reading "st" back.
			if (radio.getCheckedRadioButtonId() == R.id.radiobutton1) {
				st = "1";
			} else {
				st = "0";
			}
			String bgid = "";
			if (goodslist != null && goodslist.size() > 0) {
				bgid = goodslist.get(0).getId();
			}
			String tpid = "";
			if (typeIndex >= 0) {
				// typeIndex is only set by the category spinner, whose positions match typeid.
				tpid = typeid[typeIndex];
			}

			String atid = "";
			if (timeid != null) {
				// Only non-null in mode 1 after the slot list arrived; timeIndex then points at
				// the shown slot.
				atid = timeid[timeIndex];
			}

			String _bxlst = "";
			// Package mode sends every member as bgid, bgn and qut, reading qut from row i of
			// goods_lay; two members with quantities 1 and 3 give a two-element JSON array with
			// qut values "1" and "3".
			if (spinner1index == 3 && goodslist != null) {
				List<Map<String, String>> trlst = new ArrayList<Map<String, String>>();
				for (int i = 0; i < goodslist.size(); i++) {
					Map<String, String> tmm = new HashMap<String, String>();
					tmm.put("bgid", goodslist.get(i).getId());
					tmm.put("bgn", goodslist.get(i).getName());
					tmm.put("qut",
							((EditText) goods_lay.getChildAt(i).findViewById(
									R.id.count)).getText().toString());
					trlst.add(tmm);
				}
				_bxlst = JSON.toJSONString(trlst);

			}

			// The mode is sent as its position string, for example "3" for the package mode; id is
			// null for a new listing.
			new DataUtil().EditGoodsV2(id, goodsName.getText().toString(),
					goodsDesc.getText().toString(), spinner1index + "", bgid,
					tpid, atid, _bxlst, cityIds, cp.getText().toString(),
					count.getText().toString(), st,
					time1.getText().toString(), time2.getText().toString(),
					pictureFuns.UploadPictureList, new TaskCallback() {

						@Override
						public void start() {
						}

						@Override
						public void processResp(String resp) {
							try {

								JSONObject obj = new JSONObject(resp);
								// On success the list screens are flagged to reload; on failure
								// the server's "data" text is shown as the message.
								if (obj.getInt("result") == 0) {
									Toast.makeText(MSRelease.this, "成功",
											Toast.LENGTH_SHORT).show();
									MSRelease.this.finish();
									GoodsManagerFragment.IFLOAD = true;
									ActivityGoodsManagerActivity.IFLOAD = true;
								} else {
									Toast.makeText(MSRelease.this,
											obj.getString("data"),
											Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
							}
						}

						@Override
						public void fail() {

						}
					}, this);
		}
	}

	/**
	 * Fetches the listing under id, showing a progress dialog from start() until a response or
	 * failure. It fills every field, sets atid before changing the mode so the later slot download
	 * can preselect it, rebuilds goodslist from the package members or the single bound goods, and
	 * appends the stored pictures.
	 */
	private void loadInfo() {
		new DataUtil().GetGoodsInfo(id, new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(MSRelease.this, "", "");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				try {
					JSONObject obj = new JSONObject(resp);
					// Here the result is compared as the string "0", while the other handlers
					// compare it as an int.
					if (obj.getString("result").equals("0")) {
						obj = obj.getJSONObject("data");
						if (goodslist == null) {
							goodslist = new ArrayList<ViewEntity>();
						}
						JSONObject _gdi = obj.getJSONObject("_gdi");
						cityIds = _gdi.getString("citys");
						city.setText(_gdi.getString("citynames"));
						goodsName.setText(_gdi.getString("gdn"));
						goodsDesc.setText(_gdi.getString("gddesc"));
						cp.setText(_gdi.getString("cp"));
						count.setText(_gdi.getString("stock"));
						time1.setText(_gdi.getString("stbt"));
						time2.setText(_gdi.getString("stet"));
						if (_gdi.getString("st").equals("1")) {
							radio.check(R.id.radiobutton1);
						} else {
							radio.check(R.id.radiobutton2);
						}
						String at = _gdi.getString("at");
						atid = _gdi.getString("atid");
						// The stored type picks the mode; "3" loads the package members with their
						// quantities from _bxlst, any other type the single goods named in _gdi.
						spinner1.setSelection(Integer.parseInt(at));
						if (at.equals("3")) {

							JSONArray _bxlst = obj.getJSONArray("_bxlst");
							for (int i = 0; i < _bxlst.length(); i++) {
								ViewEntity e = new ViewEntity();
								e.setId(_bxlst.getJSONObject(i).getString(
										"bgid"));
								e.setName(_bxlst.getJSONObject(i)
										.getString("bgn"));
								e.setQut(_bxlst.getJSONObject(i).getString(
										"qut"));
								goodslist.add(e);
							}
						} else {
							ViewEntity e = new ViewEntity();
							e.setId(_gdi.getString("bgid"));
							e.setName(_gdi.getString("bgn"));
							goodslist.add(e);
						}
						addLay();
						noclear = true;

						// Each stored picture keeps the server's path and imgtype, and the grid is
						// reloaded after each one is added.
						JSONArray _imglst = obj.getJSONArray("_imglst");
						for (int i = 0; i < _imglst.length(); i++) {
							Map<String, String> map = new HashMap<String, String>();
							map.put("imgpath", _imglst.getJSONObject(i).getString("imgpath"));
							map.put("imgtype", _imglst.getJSONObject(i).getString("imgtype"));
							pictureFuns.SelectedPictureList.add(map);

							pictureFuns.LoadGridView(MSRelease.this,
									PictureGridView);
						}

					}
				} catch (JSONException e) {
				}

			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, this);
	}

	/**
	 * Writes the picked day into time1 or time2 using only its date part: index 1 gives
	 * "yyyy-MM-dd 00:00:00" as the start, any other index gives "yyyy-MM-dd 23:59:59" as the end,
	 * so a chosen range covers whole days.
	 */
	class MySlideDateTimeListener extends SlideDateTimeListener {
		int index;

		public MySlideDateTimeListener(int index) {
			this.index = index;
		}

		@Override
		public void onDateTimeSet(Date date) {
			if (index == 1) {
				// 该字符串显示了开始的日期和时间
				time1.setText(mFormatter.format(date) + " 00:00:00");
			} else {
				time2.setText(mFormatter.format(date) + " 23:59:59");
			}

		}

		@Override
		public void onDateTimeCancel() {

		}
	}
}
