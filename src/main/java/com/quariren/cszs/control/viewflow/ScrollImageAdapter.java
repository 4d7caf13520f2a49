/*
 * Feeds a ViewFlow-style pager an endless run of image pages that cycle through a list of
 * ScrollImage items. The adapter reports a huge count and maps each position back onto the list by
 * modulo, so scrolling never reaches an end. Each page inflates or reuses an item layout and loads
 * its URL through the shared image loader.
 */
package com.quariren.cszs.control.viewflow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quariren.cszs.R;
import com.quariren.cszs.control.ImageLoaderFuns;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ScrollImageAdapter extends BaseAdapter{

	 /**
     * 上下文对象
     */
    private Context mContext;

    /**
     * 图片列表
     */
    private List<ScrollImage> mImageList = null;

    /**
     * 布局管理器
     */
    private LayoutInflater mInflater;

    /**
     * 构造函数
     * 
     * @param context 上下文对象
     * @param imgItems 条目列表
     */
    public ScrollImageAdapter(Context context, List<ScrollImage> imgItems) {
        mContext = context;
        mImageList = imgItems;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	
	// 返回极大值，使图片可以循环滚动
	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		// Returns the raw position, not a ScrollImage.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view==null)
			view=mInflater.inflate(R.layout.layout_control_viewflow_imageitem, null);
		// With a null or empty list, the layout is returned without loading any image.
		if(mImageList!=null&&mImageList.size()>0)
		{
			ImageView view1=null;
			ScrollImage item=null;
			int count=mImageList.size();
			// Wraps the endless position onto the list: with 3 images, position 7 gives index 1.
			item=mImageList.get(position%count);
			view1=(ImageView)view.findViewById(R.id.ImgView);
			ImageLoader.getInstance().displayImage(item.ImageUrl, view1, ImageLoaderFuns.DefaultOptions,  ImageLoaderFuns.AnimateFirstListener);
			view1.setScaleType(ImageView.ScaleType.FIT_XY);
		}
		return view;
	}
}
