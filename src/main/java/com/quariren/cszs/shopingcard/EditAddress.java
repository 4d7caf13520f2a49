package com.quariren.cszs.shopingcard;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.quariren.cszs.R;
import com.quariren.cszs.my.AddAddress;

/**
 * Form for changing one saved address: my.AddAddress's form, filled from the extras id, name,
 * phone, address, ac (region id) and an (region name), and saved under that id. The region field
 * area1 keeps the region until the picker replaces it; its tag holds the region id that is sent.
 */
public class EditAddress extends AddAddress {

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTopText("编辑地址");
		final String id = getIntent().getStringExtra("id");
		((EditText) findViewById(R.id.name)).setText(getIntent().getStringExtra("name"));
		((EditText) findViewById(R.id.phone)).setText(getIntent().getStringExtra("phone"));
		((EditText) findViewById(R.id.area3)).setText(getIntent().getStringExtra("address"));
		EditText area1 = (EditText) findViewById(R.id.area1);
		area1.setText(getIntent().getStringExtra("an"));
		area1.setTag(getIntent().getStringExtra("ac"));
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submit(id);
			}
		});
	}
}
