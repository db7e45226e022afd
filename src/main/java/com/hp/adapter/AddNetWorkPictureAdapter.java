/*
 * Shows one picture per string entry, where an entry is either a local file path or a network
 * address. An existing local file is loaded with the app's ImageLoader. Otherwise a file under the
 * medical save path with the entry's last path segment as its name is tried. Failing both, the
 * picture is fetched with Volley. Rows are recycled through a holder that also keeps the pending
 * Volley request so it can be cancelled. Every picture shown gets the entry string as the image
 * view's tag.
 */
package com.hp.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.hp.config.AppSavePath;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.sunshinedoctorapp.R;
import com.hp.utils.ImageLoader;

import java.io.File;
import java.util.List;

public class AddNetWorkPictureAdapter extends BaseAdapter {

	private Context context;
	private String tag = "AddNetWorkPictureAdapter";

	/**
	 * Each entry is a file path, a network address, or empty or null for a row with no picture.
	 */
	private List<String> mDatas;

	public AddNetWorkPictureAdapter(Context context, List<String> mDatas) {
		this.context = context;
		this.mDatas = mDatas;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.griditem_addpic, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A reused row drops the request of the entry it showed before, so a late reply can't
		// replace this entry's picture.
		if (holder.imageContainer != null) {
			holder.imageContainer.cancelRequest();
			holder.imageContainer = null;
		}
		MyLog.e(tag, "mDatas.get(position)  " + position + "   " + mDatas.get(position));
		MyLog.e(tag, "TextUtils.isEmpty(mDatas.get(position))  " + position + "   "
				+ TextUtils.isEmpty(mDatas.get(position)));
		// TextUtils.isEmpty treats both null and "" as empty.
		if (!TextUtils.isEmpty(mDatas.get(position))) {
			String urlOrPath = mDatas.get(position);
			MyLog.e(tag, mDatas.get(position));
			MyLog.e(tag, "Uri.parse(url).getHost()  " + Uri.parse(mDatas.get(position)).getHost());
			MyLog.e(tag, "Uri.parse(url).getHost().hashCode()  ");
			MyLog.e(tag, "(position == mDatas.size() - 1)  " + (position == mDatas.size() - 1));

			// A path that exists on disk is used as is, before any cached copy or download is
			// tried.
			File localFile = new File(urlOrPath);// 如果是存在的，说明是本地
			if (localFile.exists()) {
				ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(mDatas.get(position), holder.imageView);
				holder.imageView.setTag(mDatas.get(position));
			} else {
				MyLog.e(tag, "urlOrPath: " + urlOrPath);

				// The cache name is everything after the last "/", so "x/y/img.png" gives
				// "img.png". An entry with no "/" gives lastIndexOf -1, and the whole string is
				// used.
				String fileName = urlOrPath.substring(urlOrPath.lastIndexOf("/") + 1);
				MyLog.e(tag, "保存文件名 fileName: " + fileName);

				MyLog.e(tag, "存放文件路径: " + AppSavePath.getMedicalSavePath(context));

				// The name is appended directly to what getMedicalSavePath returns, with no
				// separator added here.
				String filePath = AppSavePath.getMedicalSavePath(context) + fileName;
				File file = new File(filePath);
				MyLog.e(tag, "文件是否存在 : " + filePath + "：" + file.exists());
				if (file.exists()) {
					// The cached file is loaded, but the tag still holds the original entry so it
					// matches the list data.
					ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(filePath, holder.imageView);
					holder.imageView.setTag(mDatas.get(position));
				} else {
					// 是网络地址
					com.android.volley.toolbox.ImageLoader.ImageListener listener = com.android.volley.toolbox.ImageLoader
							.getImageListener(holder.imageView, R.drawable.add_picture, android.R.drawable.ic_delete);
					// Shows add_picture while loading and ic_delete on failure, and asks for at
					// most 200 by 200. The returned container is kept so a later reuse of this row
					// can cancel the request.
					holder.imageContainer = VolleyTool.getInstance(context).getmImageLoader().get(mDatas.get(position), listener, 200, 200);
					holder.imageView.setTag(mDatas.get(position));
				}
			}
		} else {
			// An empty entry shows no picture, not the one the reused row showed before.
			holder.imageView.setTag(null);
			holder.imageView.setImageDrawable(null);
		}

		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		/**
		 * Non-null only while this row's last Volley request may still be pending; getView clears
		 * it before starting another.
		 */
		com.android.volley.toolbox.ImageLoader.ImageContainer imageContainer;
	}

}
