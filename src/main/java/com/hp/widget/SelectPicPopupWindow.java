/*
 * A bottom popup offering take photo, pick photo and cancel. It inflates a Flyme-specific layout
 * when PhoneInfor.isFlyme() is true, spans the full width over a translucent background, and
 * closes when a finger lifts above the panel. All three buttons end up sharing the caller's
 * listener.
 */
package com.hp.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.hp.sunshinedoctorapp.R;
import com.hp.utils.PhoneInfor;

/**
 * 选择图片弹出框
 */
public class SelectPicPopupWindow extends PopupWindow {

	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	private View mMenuView;
	private Activity context;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        int layoutId = R.layout.pic_handler_dialog;
		// The Flyme layout must define the same three button ids and handler_pop_layout, or the
		// lookups below return null.
		if (PhoneInfor.isFlyme()) {
			layoutId = R.layout.pic_handler_dialog_meizu;
		}

		mMenuView = inflater.inflate(layoutId, null);
		btn_take_photo = (Button) mMenuView.findViewById(R.id.handler_take_pic);
		btn_pick_photo = (Button) mMenuView.findViewById(R.id.handler_get_pic);
		btn_cancel = (Button) mMenuView.findViewById(R.id.handler_cancel);

		// 取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// This listener is replaced by itemsOnClick at the end of the constructor, so this
				// dismiss never runs.
				dismiss();
			}
		});

		// 设置SelectPicPopupWindow的View
		this.setContentView(mMenuView);
		// 设置SelectPicPopupWindow弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置SelectPicPopupWindow弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置SelectPicPopupWindow弹出窗体可获取焦点
		this.setFocusable(true);
		// 设置SelectPicPopupWindow弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置SelectPicPopupWindow弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 点击弹出框内容区域以上的部分时关闭
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Gives the top of the panel within the popup view. A touch lifted above it, such
				// as y 120 with a top of 300, lands on the translucent area and closes the popup.
				int height = mMenuView.findViewById(R.id.handler_pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height ) {
						dismiss();
					}
				}
				// Returning true consumes every touch on the root view.
				return true;
			}
		});
		btn_cancel.setOnClickListener(itemsOnClick);
		btn_pick_photo.setOnClickListener(itemsOnClick);
		btn_take_photo.setOnClickListener(itemsOnClick);

	}
}
