/*
 * Binds shopping-cart rows, each a map keyed by strings, and groups them by their "spid" value so
 * that the first row of each group shows a header with a select-all toggle. Row controls change
 * the "choose" and "edit" flags in the list, then myNotify refreshes the list and sends the
 * Handler a code: 0 for selection, 1 for entering edit mode or a finished cart update, 2 for
 * leaving edit mode, 3 for a finished delete. The quantity buttons and the spec-picker dialog send
 * edits through DataUtil.EditShoppingCart, and the delete button calls DataUtil.DelShoppingCart.
 * On success, each call patches or removes the row at its position. The context must be an
 * Activity, since both server calls and the dialog's image load cast it to one.
 */
package com.quariren.cszs.shopingcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.App;
import com.quariren.cszs.R;
import com.quariren.cszs.adapter.MyBaseAdapter;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.purchase.FlagshipActivity;
import com.quariren.cszs.purchase.PurchaseActivity;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsFootUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopcardAdapter extends MyBaseAdapter {
	/**
	 * The same list given to the superclass; rows are changed in place and removed by index, so
	 * later positions shift after a delete.
	 */
	List<Map<String, Object>> data;
	Context context;
	/**
	 * Optional; when null, myNotify only refreshes the list.
	 */
	Handler handler;

	public ShopcardAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to, Handler handler) {
		super(context, data, resource, from, to);
		this.context = context;
		this.data = data;
		this.handler = handler;
	}

	/**
	 * Sets "choose" on every row whose "spid" equals id, so one tap on a group header selects or
	 * clears the whole group.
	 */
	private void setCHoose(String id, boolean ifchoose) {
		for (Map<String, Object> tm : data) {
			if (tm.get("spid").equals(id)) {
				tm.put("choose", ifchoose);
			}
		}
	}

	/**
	 * Edit mode is per group: every row sharing the spid switches together, and each row's button
	 * then reads its own copy of the flag.
	 */
	private void setEdit(String id, boolean ifchoose) {
		for (Map<String, Object> tm : data) {
			if (tm.get("spid").equals(id)) {
				tm.put("edit", ifchoose);
			}
		}
	}

	/**
	 * True when no row with this spid has "choose" false, so a spid with no rows also yields true;
	 * the scan stops at the first unchosen row.
	 */
	private boolean ifChooseAll(String id) {
		boolean ifchose = true;
		for (Map<String, Object> tm : data) {
			if (tm.get("spid").equals(id)) {

				if (!(Boolean) tm.get("choose")) {
					ifchose = false;
					break;
				}
			}
		}
		return ifchose;
	}

	/**
	 * Called once per row; every listener is set afresh on each call and captures position, so a
	 * click acts on that index as it was when the row was bound.
	 */
	@Override
	public void iniview(final View view, final int position,
			final List<? extends Map<String, ?>> data) {

		LinearLayout title_lay = (LinearLayout) view
				.findViewById(R.id.title_lay);
		ImageView shop_all = (ImageView) view.findViewById(R.id.shop_all);
		ImageView shop_item = (ImageView) view.findViewById(R.id.shop_item);

		final TextView edit_but = (TextView) view.findViewById(R.id.edit);
		TextView spn = (TextView) view.findViewById(R.id.spn);

		spn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// When "sptp" is "1", the row opens PurchaseActivity. Any other value opens
				// FlagshipActivity. Either way, the spid is passed as "id".
				String type = (String) ((Map<String, ?>) data.get(position))
						.get("sptp");
				String spid = (String) ((Map<String, ?>) data.get(position))
						.get("spid");
				if (type.equals("1")) {
					Intent intent = new Intent(context, PurchaseActivity.class);
					intent.putExtra("id", spid);
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, FlagshipActivity.class);
					intent.putExtra("id", spid);
					context.startActivity(intent);
				}
			}
		});

		// Any failure while filling the footer from "ats" is printed and ignored, so the rest of
		// the row still binds.
		try {
			GoodsFootUtil.set(view, (String) data.get(position).get("ats"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The icon shows the current flag and the listener writes the opposite value, so each tap
		// toggles "choose" for this row alone and sends code 0.
		if ((Boolean) data.get(position).get("choose")) {
			shop_item.setImageResource(R.drawable.but_bg2);
			shop_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ShopcardAdapter.this.data.get(position).put("choose", false);
					myNotify(0);
				}
			});
		} else {
			shop_item.setImageResource(R.drawable.but_bg1);
			shop_item.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ShopcardAdapter.this.data.get(position).put("choose", true);
					myNotify(0);
				}
			});
		}

		// These values are captured at bind time; the dialog opened from type1 starts from them
		// until the row is bound again.
		final List<typeEntity> typeEntitys = (List<typeEntity>) data
				.get(position).get("_skulst");
		final String gdn = (String) data.get(position).get("gdn");
		final String gpurl = (String) data.get(position).get("gpurl");
		final String tcp = (String) data.get(position).get("tcp");
		final String qut = (String) data.get(position).get("qut");
		final String unit = (String) data.get(position).get("unit");
		final String skuid = (String) data.get(position).get("skuid");

		final LinearLayout right_lay2 = (LinearLayout) view
				.findViewById(R.id.right_lay2);
		final LinearLayout right_lay1 = (LinearLayout) view
				.findViewById(R.id.right_lay1);

		final TextView type1 = (TextView) view.findViewById(R.id.type1);
		final TextView cp = (TextView) view.findViewById(R.id.cp);
		type1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Passes the row's "id" as the cart entry to edit, separately from skuid, which
				// the dialog uses only to preselect a spec.
				showPop(skuid, typeEntitys, gdn, gpurl, tcp, qut, unit,
						(String) ((Map<String, ?>) data.get(position))
								.get("id"), position);
			}
		});

		// Edit mode swaps right_lay1 for right_lay2 and relabels the button; turning it on sends
		// code 1, turning it off sends code 2.
		if (!(Boolean) data.get(position).get("edit")) {
			edit_but.setText("编辑");
			right_lay1.setVisibility(View.VISIBLE);
			right_lay2.setVisibility(View.GONE);
			edit_but.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setEdit((String) ShopcardAdapter.this.data.get(position).get("spid"), true);
					myNotify(1);
				}
			});
		} else {
			edit_but.setText("完成");
			right_lay2.setVisibility(View.VISIBLE);
			right_lay1.setVisibility(View.GONE);
			edit_but.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					setEdit((String) ShopcardAdapter.this.data.get(position).get("spid"), false);
					myNotify(2);
				}
			});
		}

		// Only the first row carrying a given spid shows the group header, because
		// getPositionForSection returns that first index; later rows of the group hide it.
		if (getPositionForSection((String) data.get(position).get("spid")) == position) {
			title_lay.setVisibility(View.VISIBLE);
			if (ifChooseAll((String) data.get(position).get("spid"))) {
				shop_all.setImageResource(R.drawable.but_bg2);
				shop_all.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						setCHoose((String) ShopcardAdapter.this.data.get(position).get("spid"),
								false);
						myNotify(0);
					}
				});
			} else {
				shop_all.setImageResource(R.drawable.but_bg1);
				shop_all.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						setCHoose((String) ShopcardAdapter.this.data.get(position).get("spid"), true);
						myNotify(0);
					}
				});
			}

			// Groups after the first get a 10dp gap above the header; for example, at density 2.0
			// that is 20 pixels.
			if (position != 0) {
				title_lay.setPadding(0, (int) (10 * Configuration.DENSITY), 0,
						0);
			} else {
				title_lay.setPadding(0, 0, 0, 0);
			}
		} else {
			title_lay.setVisibility(View.GONE);
		}

		ImageButton pop_minus = (ImageButton) view.findViewById(R.id.pop_minus);
		ImageButton pop_add = (ImageButton) view.findViewById(R.id.pop_add);

		final EditText text_count = (EditText) view
				.findViewById(R.id.text_count1);

		// The count field is updated before the request, and the request sends the new count
		// together with the row's current price and spec labels.
		pop_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int tc;
				try {
					tc = Integer.parseInt(text_count.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				++tc;
				text_count.setText(tc + "");
				addShopcard((String) ((Map<String, ?>) data.get(position))
						.get("id"), skuid, text_count.getText().toString(),
						cp.getText().toString(), type1.getText().toString(),
						position);
			}
		});

		pop_minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int tc;
				try {
					tc = Integer.parseInt(text_count.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// Decrementing stops at 1: with the field at 1, tc becomes 0 and nothing is sent.
				// Text that isn't an integer leaves the field untouched.
				if (--tc >= 1) {
					text_count.setText(tc + "");
					addShopcard((String) ((Map<String, ?>) data.get(position))
							.get("id"), skuid, text_count.getText().toString(),
							cp.getText().toString(), type1.getText().toString(),
							position);
				}
			}
		});
		Button delete = (Button) view.findViewById(R.id.delete);
		delete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				DelShoppingCart((String) ((Map<String, ?>) data.get(position))
						.get("id"), position);
			}
		});
	}

	/**
	 * Refreshes first, then tells the Handler; each caller picks the what code.
	 */
	private void myNotify(int what) {
		this.notifyDataSetChanged();

		if (handler != null) {
			handler.sendEmptyMessage(what);
		}
	}

	/**
	 * Linear scan that returns the first index whose "spid" equals the argument, or -1 when none
	 * matches; for example, spids [a, a, b] give 2 for b.
	 */
	public int getPositionForSection(String sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			String sortStr = (String) data.get(i).get("spid");
			if (sectionIndex.equals(sortStr)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Builds a bottom sheet for picking a spec and quantity; its quantity buttons only edit the
	 * field, and nothing is sent until submit.
	 */
	private void showPop(final String skuid, final List<typeEntity> typeEntitys,
			final String gdn, final String gpurl, final String tcp,
			final String qut, final String unit, final String id,
			final int position) {

		final Dialog dialog = new Dialog(context, R.style.Dialog);
		dialog.setContentView(R.layout.buy_pop);

		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
		final TextView cp = (TextView) dialog.findViewById(R.id.cp);
		final TextView pp = (TextView) dialog.findViewById(R.id.pp);
		LinearLayout type_lay = (LinearLayout) dialog
				.findViewById(R.id.type_lay);

		ImageButton pop_minus = (ImageButton) dialog
				.findViewById(R.id.pop_minus);

		ImageButton pop_add = (ImageButton) dialog.findViewById(R.id.pop_add);
		ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final EditText text_count = (EditText) dialog
				.findViewById(R.id.text_count);
		Button submit = (Button) dialog.findViewById(R.id.submit);

		pp.setText(gdn);
		cp.setText(tcp);

		text_count.setText(qut);
		// Preselects the spec whose id matches the row's skuid, falling back to index 0 when none
		// matches.
		int qutIndex = 0;

		for (int m = 0; m < typeEntitys.size(); m++) {
			if (typeEntitys.get(m).id.equals(skuid)) {
				qutIndex = m;
				break;
			}
		}

		((App) ((Activity) context).getApplication()).display(icon, gpurl);

		// Stores qutIndex in the adapter-wide current field and highlights that spec; later chip
		// taps overwrite current.
		addTypeViewForPop(type_lay, cp, pp, typeEntitys, qutIndex);

		// The attributes are read, changed and set back so the dialog spans Configuration.SCWIDTH
		// and sits at the bottom.
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = Configuration.SCWIDTH;
		lp.height = LayoutParams.WRAP_CONTENT;
		dialogWindow.setAttributes(lp);

		pop_add.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				int tc;
				try {
					tc = Integer.parseInt(text_count.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				++tc;
				text_count.setText(tc + "");
			}
		});

		pop_minus.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int tc;
				try {
					tc = Integer.parseInt(text_count.getText().toString());
				} catch (NumberFormatException e) {
					return;
				}
				// Unlike the row's minus button, this clamps to 1 instead of doing nothing; for
				// example, 1 stays 1 and 3 becomes 2.
				text_count.setText((--tc >= 1 ? tc : 1) + "");
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Reads the adapter-wide current, so the spec sent is the one last tapped; the
				// price label is built as "￥" + cp + "/" + unit, so cp 8 and unit box give
				// "￥8/box".
				typeEntity entity = typeEntitys.get(current);
				addShopcard(id, typeEntitys.get(current).id, text_count
						.getText().toString(),
						"￥" + entity.cp + "/" + entity.unit, entity.name,
						position);

				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Deletes the cart entry by id and removes the row at postion only if the server reports
	 * result 0; any other result shows the server's "data" text as a toast.
	 */
	private void DelShoppingCart(final String id, final int postion) {

		DataUtil dataUtil = new DataUtil();
		dataUtil.DelShoppingCart(id, new TaskCallback() {

			// Created in start and dismissed in processResp or fail, so both rely on start having
			// run first.
			Dialog dialog;

			@Override
			public void start() {

				dialog = DialogUtil.showProgressDialog(context, "", "删除商品...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				// Code 3 is sent as soon as a response arrives, before its result is checked; a
				// response that isn't valid JSON leaves the list unchanged.
				myNotify(3);
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						// Removal by index shifts every later row up; notifyDataSetChanged follows
						// so that rows rebind with their new indices.
						data.remove(postion);
						ShopcardAdapter.this.notifyDataSetChanged();
					} else {
						Toast.makeText(context, obj.getString("data"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, (Activity) context);
	}

	/**
	 * Sends the new sku and quantity for cart entry scid; on result 0 it copies them, the price
	 * label tcp and the spec name into the row at postion.
	 */
	private void addShopcard(String scid, final String skuid, final String qua,
			final String tcp, final String skun, final int postion) {

		DataUtil dataUtil = new DataUtil();
		dataUtil.EditShoppingCart(scid, skuid, qua, new TaskCallback() {

			Dialog dialog;

			@Override
			public void start() {

				dialog = DialogUtil.showProgressDialog(context, "", "更新购物车...");
			}

			@Override
			public void processResp(String resp) {
				dialog.dismiss();
				myNotify(1);
				try {
					JSONObject obj = new JSONObject(resp);
					if (obj.getInt("result") == 0) {
						data.get(postion).put("skuid", skuid);
						data.get(postion).put("qut", qua);
						data.get(postion).put("tcp", tcp);
						data.get(postion).put("skun", skun);
						// Looks up the chosen sku in the row's spec list to refresh "cp", "desc"
						// and "pp"; for mp 12 and unit kg, pp becomes "￥12/kg". If no spec
						// matches, those keys keep their old values.
						for (typeEntity t : (List<typeEntity>) data.get(postion).get("_skulst"))
							if (t.id.equals(skuid)) {
								data.get(postion).put("cp", t.cp);
								data.get(postion).put("desc", t.name);
								data.get(postion).put("pp", "￥" + t.mp + "/" + t.unit);
							}

					} else {
						Toast.makeText(context, obj.getString("data"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, (Activity) context);
	}

	// 更新商品规格视图
	int current = 0;

	/**
	 * Rebuilds one chip per spec in list order; each chip's index j is captured as tvIndex, so a
	 * tap stores it in current and repaints the selection.
	 */
	private void addTypeViewForPop(LinearLayout type_lay,
			final TextView tp, final TextView kc,
			final List<typeEntity> typeEntitys, int current) {

		final List<TextView> typespop = new ArrayList<TextView>();

		this.current = current;
		typespop.clear();
		type_lay.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Sizes scale with Configuration.DENSITY; for example, the 5dp gap becomes 10 pixels at
		// density 2.0.
		params.setMargins(0, 0, (int) (5 * Configuration.DENSITY), 0);
		int j = 0;
		for (typeEntity entity : typeEntitys) {
			TextView tv = new TextView(context);

			tv.setMinWidth((int) (50 * Configuration.DENSITY));
			tv.setText(entity.name);
			tv.setTextSize(10);
			tv.setTextColor(Color.WHITE);
			tv.setPadding((int) (2 * Configuration.DENSITY),
					(int) (2 * Configuration.DENSITY),
					(int) (2 * Configuration.DENSITY),
					(int) (2 * Configuration.DENSITY));
			tv.setGravity(Gravity.CENTER);
			final int tvIndex = j;
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ShopcardAdapter.this.current = tvIndex;
					choseTypepop(tp, kc, typeEntitys, typespop);
				}
			});
			j++;

			type_lay.addView(tv, params);
			typespop.add(tv);
		}
		// Paints the initial selection so the price label matches current before any tap.
		choseTypepop(tp, kc, typeEntitys, typespop);
	}

	/**
	 * Sets the price label from the spec at current and gives that chip goods_button_bg while
	 * every other chip gets goods_button_bg_. It needs current to be a valid index, so an empty
	 * spec list throws here.
	 */
	private void choseTypepop(TextView tp, TextView 库存,
			List<typeEntity> typeEntitys, List<TextView> typespop) {

		typeEntity entity = typeEntitys.get(current);

		tp.setText("￥" + entity.cp + "/" + entity.unit);

		for (int j = 0; j < typespop.size(); j++) {
			TextView tv = typespop.get(j);

			tv.setTag(entity.id);

			if (j == current)
				tv.setBackgroundResource(R.drawable.goods_button_bg);
			else
				tv.setBackgroundResource(R.drawable.goods_button_bg_);
		}
	}

	/**
	 * One selectable spec of a product, read from each row's "_skulst" list: id is matched against
	 * skuid, cp and unit form the dialog's price label, mp and unit form the row's "pp", and name
	 * labels the chip.
	 */
	public static class typeEntity {
		public String id;
		public String cp;
		public String mp;
		public String name;
		public String unit;
		public int stock;
	}

}
