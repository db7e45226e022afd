/*
 * Shows clinic entries as a Volley-loaded image and a text label, one recycled row per
 * ClinicItemModel. NetWorkHolder caches each row's views and its latest image request, so
 * rebinding a row first cancels the request made for the item it showed before.
 */
package com.hp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.ClinicItemModel;
import com.hp.sunshinedoctorapp.R;

import java.util.ArrayList;

public class ClinicItemAdapter extends BaseAdapter {

	private String tag = "ClinicItemAdapter";
	private Context context;
	private ArrayList<ClinicItemModel> clinicItemModels;
	public ClinicItemAdapter(Context context,
			ArrayList<ClinicItemModel> clinicItemModels) {
		this.context = context;
		this.clinicItemModels = clinicItemModels;
	}

	@Override
	public int getCount() {
		return clinicItemModels.size();
	}

	@Override
	public ClinicItemModel getItem(int position) {
		return clinicItemModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		NetWorkHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.personal_clinic_set_item, null);
			holder = new NetWorkHolder();

			holder.itemImage = (ImageView) convertView
					.findViewById(R.id.personal_clinic_set_item_image);
			holder.itemText = (TextView) convertView
					.findViewById(R.id.personal_clinic_set_item_text);
			convertView.setTag(holder);
		} else {
			holder = (NetWorkHolder) convertView.getTag();
		}
		
		String url = getItem(position).getClinicImgUrl();
		String text = getItem(position).getClinicText();
		MyLog.e(tag, "VolleyTool.getInstance");
		// icon_default is shown both while the image loads and if it fails.
		ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.itemImage,
				R.drawable.icon_default, R.drawable.icon_default);
		// A reused row drops the request of the item it showed before, so a late reply can't
		// replace this item's image.
		if (holder.imageContainer != null) {
			holder.imageContainer.cancelRequest();
		}
		// The container is kept so the next bind of this row can cancel it; the view is also
		// tagged with the URL.
		holder.imageContainer = VolleyTool.getInstance(context).getmImageLoader()
				.get(url, listener);
		
		holder.itemImage.setTag(url);
		holder.itemText.setText(text);
		
		return convertView;
	}

	class NetWorkHolder {
		ImageView itemImage;
		TextView itemText;
		/**
		 * Last Volley request made for this row; null until the first bind.
		 */
		ImageLoader.ImageContainer imageContainer;
	}
}
