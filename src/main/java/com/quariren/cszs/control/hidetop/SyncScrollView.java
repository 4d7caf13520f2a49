/*
 * A ScrollView that reports its vertical offset to one OnScrollListener, both while a finger drags
 * it and while it keeps moving after release. Each touch event reports the current offset at once.
 * On ACTION_UP, a delayed message starts a handler loop that reads getScrollY every 5 ms until two
 * readings match. This catches the fling motion that continues after the finger lifts.
 */
package com.quariren.cszs.control.hidetop;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class SyncScrollView extends ScrollView{
    private OnScrollListener onScrollListener;
    private int lastScrollY;
    // Keeps polling the scroll position until it stops changing, reporting each value
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int scrollY = getScrollY();
             if(lastScrollY != scrollY){
                    lastScrollY = scrollY;
                    // The next poll is queued only when the offset moved, so the loop ends on the
                    // first unchanged reading; that final value is still reported below.
                    handler.sendMessageDelayed(handler.obtainMessage(), 5);
            }
            if(onScrollListener != null){
                    onScrollListener.onScroll(scrollY);
            }
       }; 
   };
   
   public SyncScrollView(Context context, AttributeSet attrs, int defStyle) {
	   super(context, attrs, defStyle);
   }
   public SyncScrollView(Context context, AttributeSet attrs) {
	   super(context, attrs, 0);
   }
   public SyncScrollView(Context context){
       super(context, null);
   }

   public void setOnScrollListener(OnScrollListener onScrollListener){
       this. onScrollListener = onScrollListener;
   }
   
   private int lastFixY;
   public boolean onTouchEvent( MotionEvent ev){
       if(onScrollListener != null){
               // Storing the offset here gives the poll loop started on release a baseline, so it
               // can detect whether the view is still moving.
               lastScrollY = getScrollY();
               onScrollListener.onScroll(lastScrollY);
      }
       switch(ev.getAction()){
       case MotionEvent.ACTION_UP:
              // The 20 ms delay gives the fling time to start before the first reading is compared
              // with lastScrollY.
              handler.sendMessageDelayed(handler.obtainMessage(), 20);
              break;
      }
       return super.onTouchEvent(ev);
  }
}
