/*
 * Collects one line of text for the order screen. The "type" extra picks the title, 1 for an
 * invoice title and 2 for a remark. Submit returns RESULT_OK with the typed text and type added to
 * the launching intent.
 */
package com.quariren.cszs.shopingcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quariren.cszs.BaseActivity;
import com.quariren.cszs.R;

public class SetTextActivity extends BaseActivity {

	int type=1;
	TextView tt;
	String typeName="";
	Button submit;
	EditText name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_text_activity);
		type=getIntent().getIntExtra("type", type);
		setLeftButton(R.drawable.tit_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Any other type leaves the title text empty.
		if (type==1) {
			typeName="发票抬头";
		}else if(type==2){
			typeName="备注信息";
		}
		setTopText(typeName);
		
		tt=(TextView) findViewById(R.id.tt);
		submit=(Button) findViewById(R.id.submit);
		
		tt.setText("填写"+typeName+":");
		name=(EditText) findViewById(R.id.name);
		
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reusing the launching intent keeps its "position" extra, so the caller learns
				// which row the text belongs to; leaving by the back button sets no result, giving
				// RESULT_CANCELED.
				Intent intent=getIntent();
				intent.putExtra("type", type);
				intent.putExtra("text", name.getText().toString());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
