/*
 * Static helpers for ListViews: setting a view's height so that every row shows without inner
 * scrolling, and estimating how far a list has scrolled in pixels.
 */
package com.quariren.cszs.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewFuns {
    public static void SetListViewHeight(ListView lv) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = lv.getAdapter();
        if (listAdapter != null) {
            int totalHeight = 0;
            for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
                // Measuring with 0, 0 passes UNSPECIFIED specs, so each row reports its natural
                // height regardless of the list's width.
                View listItem = listAdapter.getView(i, null, lv);
                listItem.measure(0, 0); // 计算子项View 的宽高
                totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
            }

            ViewGroup.LayoutParams params = lv.getLayoutParams();
            // Rows plus the dividers between them. For example, three 40 px rows with 2 px
            // dividers give 120 + 2·2 = 124. Math.max keeps an empty adapter from going negative.
            params.height = totalHeight
                    + (lv.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
            // params.height最后得到整个ListView完整显示需要的高度
            lv.setLayoutParams(params);
        }
    }

    /**
     * Fixed-height variant: for example, 5 items of 60 px set the height to 300.
     */
    public static void SetListViewHeight(View lv, int length, int itemheight) {

        int totalHeight = length * itemheight;

        ViewGroup.LayoutParams params = lv.getLayoutParams();
        params.height = totalHeight;
        // params.height最后得到整个ListView完整显示需要的高度
        lv.setLayoutParams(params);

    }

    public static int getScrollY(ListView mListView) {
        View c = mListView.getChildAt(0); // 第一个子项
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = mListView.getFirstVisiblePosition();
        int top = c.getTop();

        // This assumes every row has the first visible row's height. For example, first visible
        // position 3, row height 50 and top −20 give 20 + 150 = 170.
        return -top + firstVisiblePosition * c.getHeight();
    }
}
