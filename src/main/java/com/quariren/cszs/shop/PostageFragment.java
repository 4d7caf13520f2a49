package com.quariren.cszs.shop;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.quariren.cszs.NormalFragment;
import com.quariren.cszs.R;
import com.quariren.cszs.data.DataUtil;
import com.quariren.cszs.data.TaskCallback;
import com.quariren.cszs.util.DialogUtil;
import com.quariren.cszs.util.JSonPrase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The shop's postage template ("运费模版"), shown by FragmentContainerActivity, which gives the
 * title. GetTemplate fills one box per field from "data", and the save button sends all eight to
 * UpdateTemplate.
 */
public class PostageFragment extends NormalFragment {
	private View rootView;
	/** The reply keys and request fields, in the order of the boxes. */
	private static final String[] KEYS = new String[] { "smny", "fmny", "fkm",
			"lkm", "lrate", "mkm", "mrate", "charges" };
	/** Names used in the empty-box message, in the same order. */
	private static final String[] NAMES = new String[] { "起送金额", "满额包邮金额",
			"免费配送距离", "近距离", "近距离费率", "远距离", "远距离费率", "基础运费" };
	EditText[] edits = new EditText[KEYS.length];
	Button submit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.postage_fragment, null);
			int[] ids = new int[] { R.id.smny, R.id.fmny, R.id.fkm, R.id.lkm,
					R.id.lrate, R.id.mkm, R.id.mrate, R.id.charges };
			for (int i = 0; i < ids.length; i++) {
				edits[i] = (EditText) rootView.findViewById(ids[i]);
			}
			submit = (Button) rootView.findViewById(R.id.submit);
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					save();
				}
			});
			loadData();
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void loadData() {
		new DataUtil().GetTemplate(new TaskCallback() {
			Dialog dialog;

			@Override
			public void start() {
				dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在加载中...");
			}

			@Override
			public void processResp(String result) {
				dialog.dismiss();
				JSONObject resp = JSonPrase.convert(result, getActivity());
				try {
					if (resp != null && resp.getInt("result") == 0) {
						JSONObject data = resp.getJSONObject("data");
						// A key the reply lacks leaves its box empty.
						for (int i = 0; i < KEYS.length; i++) {
							edits[i].setText(data.optString(KEYS[i]));
						}
					}
				} catch (JSONException e) {
				}
			}

			@Override
			public void fail() {
				dialog.dismiss();
			}
		}, getActivity());
	}

	/**
	 * Every box must be filled; the first empty one is named in a toast and nothing is sent.
	 */
	private void save() {
		final String[] values = new String[KEYS.length];
		for (int i = 0; i < KEYS.length; i++) {
			values[i] = edits[i].getText().toString().trim();
			if (values[i].equals("")) {
				Toast.makeText(getActivity(), NAMES[i] + "不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
		}
		new DataUtil().UpdateTemplate(values[0], values[1], values[2],
				values[3], values[4], values[5], values[6], values[7],
				new TaskCallback() {
					Dialog dialog;

					@Override
					public void start() {
						dialog = DialogUtil.showProgressDialog(getActivity(), "", "正在保存...");
					}

					@Override
					public void processResp(String result) {
						dialog.dismiss();
						JSONObject resp = JSonPrase.convert(result, getActivity());
						try {
							if (resp == null) {
								return;
							}
							if (resp.getInt("result") == 0) {
								Toast.makeText(getActivity(), "保存成功",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(getActivity(), resp.getString("data"),
										Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
						}
					}

					@Override
					public void fail() {
						dialog.dismiss();
					}
				}, getActivity());
	}
}
