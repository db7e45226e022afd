package com.hp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.hp.log.MyLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片处理：相册选图、拍照、保存、显示大图。结果回到调用的Activity的onActivityResult：
 * 相册为请求码1，拍照为请求码2。
 */
public class PictureProcess {

	private String tag = "PictureProcess";

	/** 相册选图的请求码 */
	private static final int REQUEST_PICK = 1;
	/** 拍照的请求码 */
	private static final int REQUEST_CAMERA = 2;

	private Context context;

	public PictureProcess(Context context) {
		this.context = context;
	}

	/**
	 * 从相册选取图片
	 */
	public void takePicture() {
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		((Activity) context).startActivityForResult(intent, REQUEST_PICK);
	}

	/**
	 * 拍照，照片保存为dir目录下的name
	 */
	public void takePhoto(String dir, String name) {
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(dir, name)));
		((Activity) context).startActivityForResult(intent, REQUEST_CAMERA);
	}

	/**
	 * 把图片以JPEG保存为dir目录下的name
	 * @return 是否保存成功
	 */
	public boolean setPicToView(Bitmap bitmap, String dir, String name) {
		if (bitmap == null) {
			return false;
		}
		File dirFile = new File(dir);
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name));
			boolean saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return saved;
		} catch (Exception e) {
			MyLog.e(tag, "setPicToView: " + e.getMessage());
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 由uri得到图片文件路径
	 */
	public String getPath(Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			MyLog.e(tag, "getPath: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 显示大图：把缩略图在屏幕上的位置和大小交给大图页面
	 */
	public void showBigImage(ImageView imageView, String url, String filePath) {
		Intent intent = new Intent(context, SpaceImageDetailActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("filePath", filePath);

		int[] location = new int[2];
		imageView.getLocationOnScreen(location);
		intent.putExtra("locationX", location[0]);
		intent.putExtra("locationY", location[1]);

		intent.putExtra("width", imageView.getWidth());
		intent.putExtra("height", imageView.getHeight());
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(0, 0);
	}
}
