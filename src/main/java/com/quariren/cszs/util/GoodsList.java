package com.quariren.cszs.util;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariren.cszs.R;
import com.quariren.cszs.shopingcard.ShopcardAdapter;

import java.util.List;
import java.util.Map;

public class GoodsList {
	/**
	 * 设置商品栏的数量显示和加入购物车按钮
	 */
	public static void initView(final View view, Map<String, Object> tm,
			Map<String, String> countMap) {
		LinearLayout calculat_count_lay = (LinearLayout) view
				.findViewById(R.id.calculat_count_lay);
		ImageButton pop_minus = (ImageButton) view
				.findViewById(R.id.pop_minus);
		TextView add_card = (TextView) view.findViewById(R.id.add_card);
		TextView text_count1 = (TextView) view.findViewById(R.id.text_count1);
		// tm must hold an "ats" entry, or the check below cannot run.
		List<ShopcardAdapter.typeEntity> typeEntitys = (List<ShopcardAdapter.typeEntity>) tm.get("typeEntitys");
		// Goods with several types, or of activity type "1", show only the add button instead of
		// the plus/minus counter.
		if ((typeEntitys != null && typeEntitys.size() > 1)
				|| tm.get("ats").equals("1")) {
			calculat_count_lay.setVisibility(View.GONE);
			add_card.setVisibility(View.VISIBLE);
		} else {
			text_count1.setText(countMap.get(typeEntitys.get(0).id) == null ? "0"
					: countMap.get(typeEntitys.get(0).id));
			calculat_count_lay.setVisibility(View.VISIBLE);
			add_card.setVisibility(View.GONE);
			// A zero count hides the minus button and number, leaving only the plus.
			if (text_count1.getText().toString().equals("0")) {
				pop_minus.setVisibility(View.INVISIBLE);
				text_count1.setVisibility(View.INVISIBLE);
				// 0xffffff has a zero alpha byte, so the background is fully transparent.
				calculat_count_lay.setBackgroundColor(0xffffff);
			} else {
				pop_minus.setVisibility(View.VISIBLE);
				text_count1.setVisibility(View.VISIBLE);
				calculat_count_lay.setBackgroundResource(R.drawable.but_shop4);
			}
		}
	}
}
