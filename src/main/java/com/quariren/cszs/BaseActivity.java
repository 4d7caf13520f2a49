/*
 * Base activity that registers itself with App on creation so App.exit can finish it. It also
 * provides helpers that fill in the shared title bar. Each helper looks up a fixed view id and
 * does nothing when the current layout lacks that view, so they must be called after
 * setContentView.
 */
package com.quariren.cszs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class BaseActivity extends FragmentActivity{

	protected void setTopText(String topText){
		View textview = findViewById(R.id.top_text);
		if(textview!=null){
			((TextView) textview).setText(topText);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		App.get().addActivity(this);
	}

	/**
	 * Unlike setTopText, this also makes the view visible and attaches the click listener; the two
	 * button helpers below do the same with a background resource.
	 */
	protected void setRightText(String topText,View.OnClickListener listener){
		TextView textview =(TextView) findViewById(R.id.top_right_text);
		if(textview!=null){
			textview.setVisibility(View.VISIBLE);
			textview.setText(topText);
			textview.setOnClickListener(listener);
		}
		
	}

	protected void setLeftButton(int bg,View.OnClickListener listener){
		ImageButton imageButton =(ImageButton) findViewById(R.id.top_left);
		if(imageButton!=null){
			imageButton.setVisibility(View.VISIBLE);
			imageButton.setBackgroundResource(bg);
			imageButton.setOnClickListener(listener);
		}
		
	}
	
	protected void setRightButton(int bg,View.OnClickListener listener){
		ImageButton imageButton =(ImageButton) findViewById(R.id.top_right);
		if(imageButton!=null){
			imageButton.setVisibility(View.VISIBLE);
			imageButton.setBackgroundResource(bg);
			imageButton.setOnClickListener(listener);
		}			
	}


}
