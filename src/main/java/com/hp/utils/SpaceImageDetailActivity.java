package com.hp.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.sunshinedoctorapp.R;

import java.io.File;

/**
 * 大图显示页面：本地文件存在时显示本地文件，否则从url加载；点击关闭。
 * 图片从缩略图的位置和大小（locationX、locationY、width、height）放大出来。
 */
public class SpaceImageDetailActivity extends Activity {

	private String tag = "SpaceImageDetailActivity";

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_big_image);

		String url = getIntent().getStringExtra("url");
		String filePath = getIntent().getStringExtra("filePath");
		int locationX = getIntent().getIntExtra("locationX", 0);
		int locationY = getIntent().getIntExtra("locationY", 0);
		int width = getIntent().getIntExtra("width", 0);
		int height = getIntent().getIntExtra("height", 0);
		MyLog.e(tag, "url: " + url + ", filePath: " + filePath);

		imageView = (ImageView) findViewById(R.id.show_big_view);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
			imageView.setImageBitmap(decodeFile(filePath, dm.widthPixels, dm.heightPixels));
		} else if (!TextUtils.isEmpty(url)) {
			com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader
					.getImageListener(imageView, 0, android.R.drawable.ic_delete);
			VolleyTool.getInstance(this).getmImageLoader()
					.get(url, listener, dm.widthPixels, dm.heightPixels);
		}

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(0, 0);
			}
		});

		// Grows from the thumbnail's place on screen to the whole screen.
		if (width > 0 && height > 0) {
			ScaleAnimation scale = new ScaleAnimation(
					(float) width / dm.widthPixels, 1f,
					(float) height / dm.heightPixels, 1f,
					Animation.ABSOLUTE, locationX + width / 2f,
					Animation.ABSOLUTE, locationY + height / 2f);
			scale.setDuration(300);
			imageView.startAnimation(scale);
		}
	}

	private Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				|| options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
