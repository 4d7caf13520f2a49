/*
 * Builds a self-scrolling image carousel. It inflates the carousel layout, gives its ViewFlow an
 * adapter over the supplied images, and links a circle indicator to it. It then sets the buffer,
 * interval and start position before starting the auto-advance timer.
 */
package com.quariren.cszs.information;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.quariren.cszs.R;
import com.quariren.cszs.control.viewflow.CircleFlowIndicator;
import com.quariren.cszs.control.viewflow.ScrollImage;
import com.quariren.cszs.control.viewflow.ScrollImageAdapter;
import com.quariren.cszs.control.viewflow.ViewFlow;

import java.util.List;

public class CommonViews {
	
	public static View initViewFlow(Activity context, List<ScrollImage>  imgItems)
	{
		// The layout is inflated with a null parent, so the caller must attach the returned view
		// to its own container.
		View view = LayoutInflater.from(context).inflate(R.layout.layout_control_view_flow, null);
	
		ViewFlow viewFlow = (ViewFlow) view.findViewById(R.id.VFImage);
		CircleFlowIndicator indic = (CircleFlowIndicator) view.findViewById(R.id.VFIndicator);

		viewFlow.setAdapter(
				new ScrollImageAdapter(context, imgItems)
		);
		
		viewFlow.setmSideBuffer(imgItems.size()); // 实际的图片张数

		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(5500);
		
		viewFlow.setSelection(3000); // 设置初始位置
		// The timer starts only after the adapter, indicator and selection are all set.
		viewFlow.startAutoFlowTimer(); // 启动自动播
		
		return view;
	}
}
