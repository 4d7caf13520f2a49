/*
 * A table widget with a fixed header row above a ListView of rows. Each row is split into a frozen
 * block of leading columns and a block that scrolls horizontally. InitData stores the column
 * definitions, the row maps and the frozen-column count, builds the header cells and then attaches
 * MyListAdapter, whose getView creates cells by column type and fills them from the row map keyed
 * by column ID. Horizontal scrolling stays in step because touches on the header or list are
 * forwarded to the header's HScrollView, which relays its scroll changes to every row's
 * HScrollView. Edits in input cells are written back into the shared row maps.
 */
package com.quariren.cszs.control.table;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quariren.cszs.R;
import com.quariren.cszs.control.ListViewFuns;
import com.quariren.cszs.control.SizeUtil;
import com.quariren.cszs.control.TypeUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyTableView extends LinearLayout{
	
	//region变量
	private Context context=null;
	private LinearLayout mHead=null;
	private ListView TableList=null;
	private List<TableTitle> mTableHeader;
	/**
	 * Each row is a map keyed by column ID. It is the caller's list itself, so edits made in input
	 * cells are visible to whoever passed it in.
	 */
	private List<Map<String,String>> mTableData;
	/**
	 * Columns with an index below this value go into the frozen block; 0 freezes none.
	 */
	private int mFrozenColumns;
	private OnTableInputChangedListener inputChangedListener=null;
	private MyTableRowClickListener mRowClickListener;
	//endregion
	
	//region 构造函数
	@SuppressLint("NewApi")
	public MyTableView(Context context, AttributeSet attr,int defStyle) {
		super(context, attr, defStyle);
		this.context=context;
	}
	/**
	 * Only this constructor inflates the layout and assigns mHead and TableList, which InitData,
	 * the adapter and the touch forwarding all dereference.
	 */
	public MyTableView(Context context, AttributeSet attr) {
		super(context, attr);
		this.context=context;
		//加载xml
		View view= LayoutInflater.from(this.context).inflate(R.layout.layout_control_mytableview, this);
		
		//region 设置当前layout中所有的listview的按下滑动事件
		//表头 SCroll 反向 事件
		mHead=(LinearLayout) view.findViewById(R.id.head);
		mHead.setFocusable(true);
		mHead.setClickable(true);
		mHead.setBackgroundColor(Color.parseColor("#cccccc"));
		// The header and the list share one kind of forwarding listener, so a horizontal drag on
		// either of them moves the header scroller.
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchListener());
		//LISTVIEW 正向 事件
		TableList= (ListView)view.findViewById(R.id.listView1);
		TableList.setOnTouchListener(new ListViewAndHeadViewTouchListener());
		//endregion
	}
	public MyTableView(Context context) {
		super(context);
		this.context=context;
	}
	//endregion
	
	//region 主要InitData函数，创建适配器单独导入
	public MyTableView InitData(int FrozenColumns,List<TableTitle> titleList, List<Map<String,String>> dataList,boolean listScrollAble){
		this.mFrozenColumns=FrozenColumns;
		this.mTableHeader= titleList;
		this.mTableData=dataList;
		this.InitHeader();
		MyListAdapter dataAdapter=new MyListAdapter(this.context);
		TableList.setAdapter(dataAdapter);
		
		//如果不允许listView内部滑动，需要设置高度。
		if(!listScrollAble)	ListViewFuns.SetListViewHeight(TableList);
		return this;
	}
	//endregion
	
	//region private function region

	private void InitHeader(){
		// A null or empty header list returns before the clear below, so any header cells from an
		// earlier call stay.
		if(this.mTableHeader==null||this.mTableHeader.size()==0) return;
		
		 //region 创建头部内容
		//冻结部分框
		LinearLayout headFrozen= (LinearLayout) mHead.findViewById(R.id.FrozenLayout);
		// Clearing both blocks lets InitData be called again without doubling the header cells.
		headFrozen.removeAllViews();
		//滚动布局
		LinearLayout headScrollable= (LinearLayout) mHead.findViewById(R.id.ScrollAbleLayout);
		headScrollable.removeAllViews();
		//for循环显示各种列字段的标题
		for(int i=0;i<mTableHeader.size();i++)
		{
			//获取单列数据
			TableTitle title=mTableHeader.get(i);
			//获取标题
			String titleText=title.Text;
			//获取宽度
			float WidthWeight= SizeUtil.dip2px(context, TypeUtil.toFloat(title.Width,0));
			
			TextView titleView=new TextView(context);
			LayoutParams params = new LayoutParams((int)WidthWeight,LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER;
			titleView.setLayoutParams(params);
			titleView.setGravity(Gravity.CENTER);
			titleView.setText(titleText);
			titleView.setTextColor(getResources().getColor(R.color.color_black));
			
			//判断应该添加到冻结布局或者滚动布局
			if(i>=mFrozenColumns)
			{
				headScrollable.addView(titleView);
			}
			else
			{
				headFrozen.addView(titleView);
			}
		}
		//endregion
	}
	//初始化行视图
	private void InitTableRowViews(MyListAdapter.ViewHolder holder,int position){
		if(this.mTableHeader==null||this.mTableHeader.size()==0) return;
		for(int i=0;i<mTableHeader.size();i++)
		{
			//获取单列数据
			TableTitle title=mTableHeader.get(i);
			//获取宽度
			float WidthWeight=SizeUtil.dip2px(context, TypeUtil.toFloat(title.Width,0));
			//获得当前列名
			String ID=title.ID;
			//获得当前列字段类型
			String Type=title.Type;
			
			View cellView=null;
			
			//Layout
			LayoutParams params = new LayoutParams((int)WidthWeight,LayoutParams.WRAP_CONTENT);
			params.gravity=Gravity.CENTER;
			
			//判断该单元格中应该放EditText还是TextView
			if("input".equals(Type)){
				cellView=new EditText(context);
				cellView.setLayoutParams(params);
				cellView.setBackgroundResource(R.drawable.shape_control_mytableview_edittext);
				((EditText) cellView).setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});
				((EditText) cellView).setGravity(Gravity.CENTER);
				((EditText) cellView).setTextColor(getResources().getColor(R.color.color_black));
				((EditText) cellView).setKeyListener(new DigitsKeyListener(false, true));
				// The holder keeps this watcher so InitTableRowData can detach it before refilling
				// a recycled view and rebind it to the new position.
				holder.textChangedListener=new  TextChangedListener(position,ID);
				((EditText)cellView).addTextChangedListener(holder.textChangedListener);
				//当获得焦点后，全选当前文本框
				((EditText)cellView).setSelectAllOnFocus(true);
			}
			else if("text".equals(Type)){
				cellView=new TextView(context);
				cellView.setLayoutParams(params);
				((TextView)cellView).setGravity(Gravity.CENTER);
				((TextView)cellView).setTextColor(getResources().getColor(R.color.color_black));
			}
			//判断应该添加到冻结布局或者滚动布局以及字段列表
			if(i>=mFrozenColumns)
			{
				// The ID-to-view maps let InitTableRowData fill cells by column ID instead of by
				// position in the layout.
				holder.ScrollAbleLayout.addView(cellView);
				holder.ScrollAbleViews.put(ID, cellView);
			}
			else
			{
				holder.FrozenLayout.addView(cellView);
				holder.FrozenViews.put(ID,cellView);
			}
		}
	}
	//初始化行数据
	private void InitTableRowData(MyListAdapter.ViewHolder holder,int position){
		if(this.mTableHeader==null||this.mTableHeader.size()==0) return;
		//region 冻结部分填充数据
		for(String key: holder.FrozenViews.keySet()) {
			View cellView=holder.FrozenViews.get(key);
			//获取单元格字段
			String rowKeyData=mTableData.get(position).get(key);
			//填充数据
			if(cellView instanceof  EditText){
				//TextWatcher 判断
				if(holder.textChangedListener!=null){
					((EditText) cellView).removeTextChangedListener(holder.textChangedListener);
					((EditText) cellView).setText(rowKeyData);
					holder.textChangedListener=new  TextChangedListener(position,key);
					((EditText)cellView).addTextChangedListener(holder.textChangedListener);
				}
				else((EditText) cellView).setText(rowKeyData);
			}
			else if(cellView instanceof  TextView){
				((TextView)cellView).setText(rowKeyData);
			}

		}
		//endregion
		//region滚动部分填充界面
		for(String key: holder.ScrollAbleViews.keySet()) {
			// The cast holds for both kinds of cell, since EditText extends TextView.
			TextView cellView= (TextView) holder.ScrollAbleViews.get(key);

			//获取单元格字段
			String rowKeyData=mTableData.get(position).get(key);
			//填充数据
			cellView.setText(rowKeyData);
		}
		//endregion
	}
	/**
	 * Bound to one row index and one column ID. After each edit it stores the text in that row's
	 * map and passes the whole data list to the input-changed listener.
	 */
	class TextChangedListener implements TextWatcher {
		private int position;
		private String id;
		TextChangedListener(int position,String id){
			this.position=position;
			this.id=id;
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Writes into the list the caller passed to InitData, so GetTableData and the caller
			// both see the edit.
			mTableData.get(position).put(id,s.toString());
			//自定义监听
			if(MyTableView.this.inputChangedListener!=null) MyTableView.this.inputChangedListener.onChanged(mTableData);
		}
	}

	/**
	 * 描述：整个ListView的适配器.
	 */
	public class MyListAdapter extends BaseAdapter{
		LayoutInflater inflater;
		Context context = null;
		/**
		 * 构造方法，完成相关初始化.
		 */
		public MyListAdapter(Context context) {
			this.context = context;
			// The cast needs the context to be an Activity; any other context fails here.
			inflater = ((Activity)this.context).getLayoutInflater();
		}
		/**
		 * <p>
		 * getCount描述：ListView中item的个数.
		 * </p>
		 */
		@Override
		public int getCount() {
			// Reads mTableData each time it is called, so InitData must have set the list before
			// the ListView lays out its rows.
			return MyTableView.this.mTableData.size();
		}

		@Override
		public Map<String,String> getItem(int position) {
			return MyTableView.this.mTableData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		/**
		 * 描述：得到具体的Item实例.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			 ViewHolder holder;
		        // A ViewHolder keeps references to children views to avoid unneccessary calls
		        // to findViewById() on each row.
		        if (convertView == null) {
		            synchronized (this.context) {
		            	//找到相对应item的Layout
		            	convertView = inflater.inflate(R.layout.layout_control_mytableview_item, null);
			            holder = new ViewHolder();
			         	holder.HScrollView = (HScrollView) convertView.findViewById(R.id.HScrollView);
			         	holder.FrozenLayout= (LinearLayout) convertView.findViewById(R.id.FrozenLayout);
			         	holder.ScrollAbleLayout= (LinearLayout) convertView.findViewById(R.id.ScrollAbleLayout);
			         	// Cells are created with the position of the first row this view shows;
			         	// later binds pass through InitTableRowData to pick up the current
			         	// position.
			         	InitTableRowViews(holder,position);
			         	
			            //滚动和同步联动
			            HScrollView headScrollView =(HScrollView) mHead.findViewById(R.id.HScrollView);
			            // Each newly inflated row registers its own listener on the header
			            // scroller, so header moves reach every row view created. Recycled views
			            // keep the registration they already have.
			            headScrollView.AddOnScrollChangedListener(new OnScrollChangedListenerImp(holder.HScrollView));
			            convertView.setTag(holder);
		            }
		        } else {
		            // View is being recycled, retrieve the viewHolder object from tag
		        	holder = (ViewHolder) convertView.getTag();
		        }
			//隔行设置背景色
			if (position % 2 == 0) {
				// Even positions such as 0, 2 and 4 get the tinted background and odd ones white.
				// The colour is set on every bind because a recycled view still carries its old
				// colour.
				convertView.setBackgroundColor(Color.parseColor("#ddeaf7"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			}
			InitTableRowData(holder,position);

			// A fresh click listener is set on every bind so it captures this position and not the
			// one the view had when it was created.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mRowClickListener!=null)
						mRowClickListener.onRowClick(MyTableView.this.mTableData.get(position));
				}
			});
			return convertView;
		}
			
		class ViewHolder {
		         HScrollView HScrollView;
		         LinearLayout FrozenLayout;
		         LinearLayout ScrollAbleLayout;
		         TextChangedListener textChangedListener;
		         Map<String,View> FrozenViews=new HashMap<String,View>();
		         Map<String,View> ScrollAbleViews=new HashMap<String,View>();
         }
		
		
		
		/**
		 * 描述：滚动的监听器实现.
		 *
		 */
		class OnScrollChangedListenerImp implements HScrollView.OnScrollChangedListener{
			HScrollView mScrollViewArg;
			public OnScrollChangedListenerImp(HScrollView scrollViewar) {
				mScrollViewArg = scrollViewar;
			}
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Copies the header's offset to this row, so a header scrolled to x = 120 moves
				// this row's scrollable block to 120 as well.
				mScrollViewArg.smoothScrollTo(l, t);
			}
		}
	}
	//endregion


	//region 自定义个监听事件
	public interface MyTableRowClickListener {
		void onRowClick(Map<String, String> rowData);
	}
	public void  setOnTableRowClickListener(MyTableRowClickListener listener){
		this.mRowClickListener=listener;
	}
	public interface OnTableInputChangedListener{
		void onChanged(List<Map<String,String>> dataList);
	}
	public void setOnTableInputChangedListener(OnTableInputChangedListener listener){
		this.inputChangedListener=listener;
	}
	/**
	 * Returns the same list given to InitData, including any edits made in input cells.
	 */
	public List<Map<String,String>> GetTableData(){
		return this.mTableData;
	}
	//endregion

	/**
	 * 描述：HeadView和ListView的滚动联动.
	 *
	 */
	class ListViewAndHeadViewTouchListener implements OnTouchListener{
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Every touch on the header or the list is fed to the header's HScrollView, which then
			// drives the rows through OnScrollChangedListenerImp. Returning false lets the touched
			// view also handle the event as usual.
			HScrollView headSrcrollView = (HScrollView) mHead .findViewById(R.id.HScrollView);
			headSrcrollView.onTouchEvent(arg1);
			return false;
		}
	}
}
