/*
 * Fragment counterpart of the title-bar helpers in BaseActivity, looking views up in the
 * fragment's own layout. They depend on getView(), so they must run after onCreateView has
 * returned a view. Before that, setTopText throws, while the button helpers catch the failure.
 */
package com.quariren.cszs;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

public class NormalFragment extends Fragment{

	protected void setTopText(String topText){
		View textview = getView().findViewById(R.id.top_text);
		if(textview!=null){
			((TextView) textview).setText(topText);
		}
	}
	
	protected void setLeftButton(int bg,View.OnClickListener listener){
		try{
		View imageButton = getView().findViewById(R.id.top_left);
			if(imageButton!=null){
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setBackgroundResource(bg);
				imageButton.setOnClickListener(listener);
		}
		}catch(Exception e){
			
		}
	}
	
	protected void setRightButton(int bg,View.OnClickListener listener){
		try{
			View imageButton = getView().findViewById(R.id.top_right);
			if(imageButton!=null){
				imageButton.setVisibility(View.VISIBLE);
				imageButton.setBackgroundResource(bg);
				imageButton.setOnClickListener(listener);
			
			}			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
