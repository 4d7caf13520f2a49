package com.quariren.cszs.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quariren.cszs.App;
import com.quariren.cszs.R;
import com.quariren.cszs.config.Configuration;
import com.quariren.cszs.control.MyGridView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Picture picker behind a goods form's picture grid. The grid shows SelectedPictureList, local
 * files or server URLs, followed by an "add" cell that takes a photo or picks one from the
 * gallery; the hosting activity gets the result under REQUEST_CODE_FOR_CAPTURE (the photo is at
 * TempPath) or REQUEST_CODE_FOR_SELECTPIC, adds the picture and calls LoadGridView again.
 * Tapping a picture removes it. Each item is {imgpath, imgtype}.
 */
public class PictureFuns {

	/** Request codes for the camera and the gallery; distinct from the form's own 11 and 1000. */
	public static final int REQUEST_CODE_FOR_CAPTURE = 3001;
	public static final int REQUEST_CODE_FOR_SELECTPIC = 3002;

	/** File the camera writes the photo to, or the path of the picture just picked. */
	public String TempPath;

	/** The pictures shown in the grid, in order. */
	public List<Map<String, String>> SelectedPictureList = new ArrayList<Map<String, String>>();

	/**
	 * The pictures to send, one copy of each item of SelectedPictureList, rebuilt on every
	 * change. The upload rewrites the paths of new pictures to file names in these copies, so the
	 * grid keeps the full paths.
	 */
	public List<Map<String, String>> UploadPictureList = new ArrayList<Map<String, String>>();

	public PictureFuns() {
	}

	/**
	 * (Re)draws the grid from SelectedPictureList, with the "add" cell last.
	 */
	public void LoadGridView(final Activity activity, final MyGridView gridView) {
		syncUploadList();
		gridView.setAdapter(new PictureAdapter(activity));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < SelectedPictureList.size()) {
					SelectedPictureList.remove(position);
					LoadGridView(activity, gridView);
				} else {
					choosePicture(activity);
				}
			}
		});
	}

	private void syncUploadList() {
		UploadPictureList.clear();
		for (Map<String, String> item : SelectedPictureList) {
			UploadPictureList.add(new HashMap<String, String>(item));
		}
	}

	private void choosePicture(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("添加图片")
				.setItems(new String[] { "拍照", "从相册选择" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							takePhoto(activity);
						} else {
							pickPhoto(activity);
						}
					}
				}).setNegativeButton("取消", null).show();
	}

	private void takePhoto(Activity activity) {
		File dir = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = new File(Configuration.HEAD_DIR);
			if (!dir.exists() && !dir.mkdirs()) {
				dir = null;
			}
		}
		if (dir == null) {
			dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
		}
		File file = new File(dir, "goods_" + System.currentTimeMillis() + ".jpg");
		TempPath = file.getAbsolutePath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		try {
			activity.startActivityForResult(intent, REQUEST_CODE_FOR_CAPTURE);
		} catch (RuntimeException e) {
			Toast.makeText(activity, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	private void pickPhoto(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		try {
			activity.startActivityForResult(intent, REQUEST_CODE_FOR_SELECTPIC);
		} catch (RuntimeException e) {
			Toast.makeText(activity, "无法打开相册", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The file path of a picked picture: the _data column of the content resolver, or the Uri's
	 * own path when there is none (file Uris, providers without that column).
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0 && cursor.getString(index) != null) {
					return cursor.getString(index);
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return uri.getPath();
	}

	/**
	 * A small bitmap of a local picture, sampled down to about the cell size; null when the file
	 * can't be read.
	 */
	private static Bitmap decodeThumbnail(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	class PictureAdapter extends BaseAdapter {
		private Activity activity;

		PictureAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return SelectedPictureList.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position < SelectedPictureList.size() ? SelectedPictureList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(activity).inflate(R.layout.picture_grid_item, parent, false);
			ImageView img = (ImageView) view.findViewById(R.id.picture_img);
			TextView text = (TextView) view.findViewById(R.id.picture_text);
			if (position < SelectedPictureList.size()) {
				text.setVisibility(View.GONE);
				img.setVisibility(View.VISIBLE);
				String path = SelectedPictureList.get(position).get("imgpath");
				if (path != null && new File(path).exists()) {
					Bitmap bitmap = decodeThumbnail(path, 160);
					if (bitmap != null) {
						img.setImageBitmap(bitmap);
					}
				} else if (path != null) {
					App.get().display(img, path);
				}
			} else {
				img.setVisibility(View.GONE);
				text.setVisibility(View.VISIBLE);
			}
			return view;
		}
	}
}
