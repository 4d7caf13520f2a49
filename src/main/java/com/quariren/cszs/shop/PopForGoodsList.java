/*
 * Shows a purchase dialog anchored to the bottom of the screen for one product, where the user
 * picks one of its SKUs and a quantity and adds that choice to the shopping cart. showPop stores
 * the goods name, shop id and host view in fields, builds the dialog and picks the default SKU.
 * When the SKU list is not empty, it hands off to addTypeViewForPop, which creates one selectable
 * chip per SKU. The field current is shared: chip taps write it, choseTypepop reads it to refresh
 * price and highlighting, and addShopcard reads it to choose the SKU sent to the cart.
 */
package com.quariren.cszs.shop;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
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
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.shopingcard.ShopcardAdapter;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.GoodsInfo_bottom;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PopForGoodsList {
	private Activity context;
	// 记录所选的type
	private int current = 0;
	private String spid;
	private String gdn;
	/**
	 * Host view passed to GoodsInfo_bottom.set after a successful add.
	 */
	View view;
	List<ShopcardAdapter.typeEntity> typeEntitys;

	/**
	 * ccp is the price used only to choose the initially selected SKU, cp is the text first shown
	 * in cp_text before choseTypepop overwrites it, and ggpurl is the image loaded into icon.
	 */
	public void showPop(final String ccp,
			final List<ShopcardAdapter.typeEntity> typeEntitys, String gdn,
			final String ggpurl, final String cp, String spid,
			final Activity context, View v) {
		this.typeEntitys = typeEntitys;
		this.context = context;
		this.spid = spid;
		this.gdn = gdn;
		this.view = v;
		final Dialog dialog = new Dialog(this.context, R.style.Dialog);
		dialog.setContentView(R.layout.buy_pop);
		ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
		TextView cp_text = (TextView) dialog.findViewById(R.id.cp);
		TextView kc_text = (TextView) dialog.findViewById(R.id.pp);
		LinearLayout type_lay = (LinearLayout) dialog
				.findViewById(R.id.type_lay);
		ImageButton pop_minus = (ImageButton) dialog
				.findViewById(R.id.pop_minus);
		ImageButton pop_add = (ImageButton) dialog.findViewById(R.id.pop_add);
		ImageButton close = (ImageButton) dialog.findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		final EditText buy_count_text = (EditText) dialog
				.findViewById(R.id.text_count);
		Button submit_btn = (Button) dialog.findViewById(R.id.submit);
		// 展示商品名称
		kc_text.setText(gdn);
		cp_text.setText(cp);
		// 默认数量为1
		buy_count_text.setText("1");
		// 查找价格与ccp相同的SKU作为默认选中项
		int k = 0;
		// Picks the first SKU whose cp string equals ccp; with cps "5" and "8" and ccp "8", k
		// becomes 1, and when nothing matches k stays 0.
		for (int m = 0; m < typeEntitys.size(); m++) {
			if (typeEntitys.get(m).cp.equals(ccp)) {
				k = m;
				break;
			}
		}

		((App) context.getApplication()).display(icon, ggpurl);
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM);
		lp.width = Configuration.SCWIDTH; // 宽度
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;// 高度
		dialogWindow.setAttributes(lp);
		dialog.show();
		// With no SKUs no chips are built and the quantity and submit buttons get no listeners, so
		// the dialog can only be closed.
		if (typeEntitys.size() != 0) {
			addTypeViewForPop(type_lay, cp_text, kc_text, typeEntitys, k);
			pop_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tc;
					// Unparsable text counts as 0, so the first tap then shows 1.
					try {
						tc = Integer.parseInt(buy_count_text.getText()
								.toString());
					} catch (NumberFormatException e) {
						tc = 0;
					}
					tc++;
					buy_count_text.setText(tc + "");
				}
			});
			pop_minus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int tc;
					// Unparsable text counts as 1, and after decrementing the value is clamped so
					// the field never shows less than 1.
					try {
						tc = Integer.parseInt(buy_count_text.getText()
								.toString());
					} catch (NumberFormatException e) {
						tc = 1;
					}
					tc--;
					if (tc < 1)
						tc = 1;
					buy_count_text.setText(tc + "");
				}
			});
			submit_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 加入购物车
					addShopcard(buy_count_text.getText().toString());
					// The quantity is sent as the field's text exactly as typed, and the dialog
					// closes at once while the request continues through its callback.
					dialog.dismiss();
				}

			});
		}

	}

	/**
	 * Sends the shop id, goods name, the id and name of the SKU at index current, and the count
	 * text c to AddShoppingCart; the callback opens a progress dialog on start and closes it on
	 * either outcome.
	 */
	private void addShopcard(String c) {
		final ShopcardAdapter.typeEntity entity = typeEntitys.get(current);
		new DataUtil().AddShoppingCart(spid, gdn, entity.id,
				entity.name, c, new TaskCallback() {
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(context, "",
								"添加到购物车...");
					}

					@Override
					public void processResp(String resp) {
						dialog.dismiss();
						try {
							JSONObject obj = new JSONObject(resp);
							int result = obj.getInt("result");
							// Result 0 shows a success toast and refreshes the bottom bar for the
							// stored host view; any other result shows the server's data text, and
							// a response that fails to parse only closes the progress dialog.
							if (result == 0) {
								Toast.makeText(context, "添加成功", Toast.LENGTH_SHORT).show();
								GoodsInfo_bottom.set(context,view);
							} else {
								Toast.makeText(context, obj.getString("data"),
										0).show();
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void fail() {
						dialog.dismiss();
						Toast.makeText(context, "添加失败", Toast.LENGTH_SHORT).show();
					}
				}, context);
	}

	/**
	 * Rebuilds the chip row from scratch: cl becomes current, and one TextView per entity is added
	 * in list order with a 5dp right margin. Each chip's listener keeps its own list position, so
	 * a tap selects it. The last call paints the initial selection.
	 */
	private void addTypeViewForPop(final LinearLayout type_lay,
			final TextView cp_text, final TextView kc_text,
			final List<ShopcardAdapter.typeEntity> typeEntitys,
			int cl) {
		// 记录加入的type view
		final List<TextView> typespop = new ArrayList<TextView>();
		// init current
		current = cl;
		typespop.clear();
		type_lay.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, (int) (5f * Configuration.DENSITY), 0);
		int j = 0;
		for (final ShopcardAdapter.typeEntity entity : typeEntitys) {
			final TextView tv = new TextView(context);
			tv.setMinWidth((int) (50f * Configuration.DENSITY));
			tv.setText(entity.name);
			tv.setTextSize(10f);
			tv.setTextColor(0xffffffff);
			tv.setPadding((int) (2f * Configuration.DENSITY),
					(int) (2f * Configuration.DENSITY),
					(int) (2f * Configuration.DENSITY),
					(int) (2f * Configuration.DENSITY));
			tv.setGravity(Gravity.CENTER);

			// Copied into a final local so each chip's listener keeps its own index rather than
			// the loop counter.
			final int tvIndex = j;
			tv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					current = tvIndex;
					choseTypepop(cp_text, kc_text, typeEntitys, typespop);

				}
			});
			j++;
			type_lay.addView(tv, params);
			typespop.add(tv);
		}
		choseTypepop(cp_text, kc_text, typeEntitys, typespop);
	}

	/**
	 * Shows the SKU at current as "￥cp/unit", so cp "12.5" with unit "kg" gives "￥12.5/kg". The
	 * chip at current gets the selected background and every other chip the unselected one.
	 */
	private void choseTypepop(final TextView cp_text, final TextView kc_text,
			final List<ShopcardAdapter.typeEntity> typeEntitys,
			final List<TextView> typespop) {
		final ShopcardAdapter.typeEntity entity = typeEntitys.get(current);
		cp_text.setText("￥" + entity.cp + "/" + entity.unit);
		for (int j = 0; j < typespop.size(); j++) {
			final TextView tv = typespop.get(j);
			tv.setTag(entity.id);
			if (j != current)
				tv.setBackgroundResource(R.drawable.goods_button_bg_);
			else
				tv.setBackgroundResource(R.drawable.goods_button_bg);

		}
	}

}
