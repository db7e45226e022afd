/*
 * Binds a list of ChatMsg items into chat rows inflated from one layout, showing the me or he
 * sub-layout and, inside it, the text, voice, image or medical-record views the item needs.
 * getView fills recycled rows through ViewHolder and attaches click handlers. Image taps go to
 * showBigImage, which opens SpaceImageDetailActivity, and record taps open
 * ElectronicMedicalDetailActivity. Voice taps call stopVoice and then playVoice. playVoice either
 * plays a cached file with MediaManager or downloads it and resumes through voiceHandler, and on
 * completion updateVoiceLength writes the measured length back into the item and refreshes the
 * list.
 */
package com.hp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.hp.config.AppSavePath;
import com.hp.http.DownLoadFileMgr;
import com.hp.http.VolleyTool;
import com.hp.log.MyLog;
import com.hp.model.ChatMsg;
import com.hp.model.MedicalRecordModel;
import com.hp.sunshinedoctorapp.ElectronicMedicalDetailActivity;
import com.hp.sunshinedoctorapp.R;
import com.hp.utils.MediaManager;
import com.hp.utils.SpaceImageDetailActivity;
import com.hp.widget.CircularImage;

import java.io.File;
import java.util.ArrayList;

/**
 * Binds chat rows. askPeople 1 uses the "me" layout and 2 the "he" layout. askType 1 is text, 2 is
 * voice and 3 is an image; on the "he" side any other askType is a medical record. Playback state
 * (animation, voiceAnim, voiceLength, whoFlag, updatePosition, filePath) lives in single fields,
 * so only the most recently clicked voice row is tracked.
 */
public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Used for inflation, image loading, downloads and starting activities; showBigImage casts it
	 * to Activity, so it must be one whenever an image is tapped.
	 */
	private Context context;
	/**
	 * Held by reference: updateVoiceLength writes into these items, and a caller that changes the
	 * list must call notifyDataSetChanged.
	 */
	private ArrayList<ChatMsg> list;
	/**
	 * Reassigned on each image bind and handed to Volley at once, so it only holds the latest
	 * listener.
	 */
	private ImageLoader.ImageListener listener;
	/**
	 * The four size fields are derived in the constructor from the display metrics.
	 */
	private int maxItemWidth;
	private int minItemWidth;
	private int screenW;
	private int screenH;
	
	private String tag = "ChatMsgAdapter";
	/**
	 * voiceLength and voiceAnim point at the views of the last clicked voice row; playVoice and
	 * stopVoice use voiceAnim, so the click handler must assign it before calling playVoice.
	 */
	private TextView voiceLength;
	private AnimationDrawable animation;
	private View voiceAnim;
	/**
	 * 1 for a me row and 0 for a he row; it selects the playing animation and the idle background
	 * to restore.
	 */
	private int whoFlag;
	/**
	 * Index of the last clicked voice item; updateVoiceLength writes the measured length into this
	 * item.
	 */
	private int updatePosition;
	/**
	 * Cached local path computed by the latest playVoice call; voiceHandler replays it after a
	 * download, and updateVoiceLength stores it as the item's content.
	 */
	private String filePath;
	/**
	 * Split fields of the record row bound most recently; they are only read within that getView
	 * call.
	 */
	private String[] medical;

	public ChatMsgAdapter(Context context, ArrayList<ChatMsg> list) {
		super();
		this.context = context;
		this.list = list;
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// With a 1080 px wide display, maxItemWidth is 864 and minItemWidth is 216; the casts drop
		// any fraction.
		this.maxItemWidth = (int) (outMetrics.widthPixels * 0.8);
		this.minItemWidth = (int) (outMetrics.widthPixels * 0.2);
		screenW = outMetrics.widthPixels;
		this.screenH = outMetrics.heightPixels;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public ChatMsg getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A row is inflated only when no view is recycled, and all its views are cached in a
		// ViewHolder tag so reused rows skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_chat_item, null);
			holder.time = (TextView) convertView
					.findViewById(R.id.list_say_item_time);

			holder.meLayout = (RelativeLayout) convertView
					.findViewById(R.id.list_say_me_layout);
			holder.meTextContent = (TextView) convertView
					.findViewById(R.id.list_say_me_content);
			holder.meImgContent = (ImageView) convertView.findViewById(R.id.list_say_me_img_content);
			holder.meVoiceView = convertView.findViewById(R.id.list_say_me_voiceAnim);
			holder.meVoiceLength = (TextView) convertView.findViewById(R.id.list_say_me_voice_length);

			holder.heLayout = (RelativeLayout) convertView
					.findViewById(R.id.list_say_he_layout);
			holder.doctorHead = (CircularImage) convertView.findViewById(R.id.list_say_he_head);
			holder.heTextContent = (TextView) convertView.findViewById(R.id.list_say_he_content);
			holder.heImgContent = (ImageView) convertView.findViewById(R.id.list_say_he_img_content);
			holder.heVoiceView = convertView.findViewById(R.id.list_say_he_voiceAnim);
			holder.heVoiceLength = (TextView) convertView.findViewById(R.id.list_say_he_voice_length);
			
			holder.heMedicalView = convertView.findViewById(R.id.list_say_he_medicalView);
			holder.heMedicalName = (TextView) convertView.findViewById(R.id.list_say_he_medical_item_name);
			holder.heMedicalSexAge = (TextView) convertView.findViewById(R.id.list_say_he_medical_item_sex_and_age);
									
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// true loads images from the network through Volley by URL, and false loads image files
		// from saveFilePath; on he rows it also decides whether the doctor head is fetched.
		boolean loadType = list.get(position).getLoadType();

		holder.time.setText(list.get(position).getTime());
		MyLog.e(tag, "position: " + position);
		int questionWho = list.get(position).getAskPeople();
		MyLog.e(tag, "questionWho: " + questionWho);
		// Each side's branch first hides every view it may show, because a recycled row can still
		// carry the visibility set for another item; askPeople values other than 1 and 2 change
		// nothing, so such a row keeps what it last showed.
		if (questionWho == 1) {
			holder.meLayout.setVisibility(View.VISIBLE);
			holder.heLayout.setVisibility(View.GONE);
			
			holder.heVoiceLength.setVisibility(View.GONE);
			
			holder.meImgContent.setVisibility(View.GONE);
			
			holder.meVoiceView.setVisibility(View.GONE);
			holder.meVoiceLength.setVisibility(View.GONE);
			
			holder.meTextContent.setVisibility(View.GONE);
			
			MyLog.e(tag, "getAskType: " + list.get(position).getAskType());
			if (list.get(position).getAskType() == 1) {
				MyLog.e(tag, "getAskType: 显示文字");
				holder.meTextContent.setVisibility(View.VISIBLE);
				holder.meTextContent.setText(list.get(position).getContent());
				
			} else if (list.get(position).getAskType() == 2) {
				MyLog.e(tag, "getAskType: 显示录音");
				holder.meVoiceView.setVisibility(View.VISIBLE);
				holder.meVoiceLength.setVisibility(View.VISIBLE);
				holder.meVoiceView.setTag(list.get(position).getContent());
				
				// The listener captures position and holder as final locals and reads the item at
				// click time, so after updateVoiceLength changes the item's content, the next
				// click uses the new value.
				holder.meVoiceView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// stopVoice runs before voiceAnim, voiceLength and whoFlag are reassigned,
						// so it acts on the previously playing row.
						stopVoice();
						whoFlag = 1;
						updatePosition = position;
						MyLog.e(tag, "position: " + position);
						MyLog.e(tag, "size: " + list.size());
						MyLog.e(tag, "content: " + list.get(position).getContent());
						// These assignments must come before playVoice, which sets voiceAnim's
						// background and keeps a reference to its animation.
						voiceLength = holder.meVoiceLength;
						voiceAnim = holder.meVoiceView;
						playVoice(list.get(position).getContent(), whoFlag);
					}
				});
				
				// Seconds are rounded to whole seconds, e.g. 3.6 shows 4". A stored 0 shows 0"
				// until updateVoiceLength fills it after the first playback.
				holder.meVoiceLength.setText(Math.round(list.get(position).getSeconds()) + "\"");
			} else if (list.get(position).getAskType() == 3) {
				MyLog.e(tag, "getAskType: 显示图片");
				holder.meImgContent.setVisibility(View.VISIBLE);

				holder.meImgContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MyLog.e(tag, "position: " + position);
						MyLog.e(tag, "list url: " + list.get(position).getContent());
						showBigImage(holder.meImgContent, list.get(position).getContent(),
								list.get(position).getSaveFilePath());
					}
				});
				
				// Volley requests a 200x200 bitmap, showing add_picture while loading and
				// ic_delete on error; the view is then tagged with the URL.
				if (loadType) {
					MyLog.e(tag, "getAskType: 网络加载");
					listener = ImageLoader.getImageListener(
							holder.meImgContent, R.drawable.add_picture, android.R.drawable.ic_delete);
					VolleyTool
							.getInstance(context)
							.getmImageLoader()
							.get(list.get(position).getContent(),
									listener, 200, 200);
					holder.meImgContent.setTag(list.get(position).getContent());
				} else {
					MyLog.e(tag, "getAskType: 本地加载");
					com.hp.utils.ImageLoader.getInstance(3, com.hp.utils.ImageLoader.Type.LIFO)
							.loadImage(list.get(position).getSaveFilePath(),
									holder.meImgContent);
				}
			}
		} else if (questionWho == 2) {
			holder.heLayout.setVisibility(View.VISIBLE);
			holder.meLayout.setVisibility(View.GONE);
			
			holder.meVoiceLength.setVisibility(View.GONE);
			
			holder.heImgContent.setVisibility(View.GONE);
			
			holder.heTextContent.setVisibility(View.GONE);
			
			holder.heVoiceView.setVisibility(View.GONE);
			holder.heVoiceLength.setVisibility(View.GONE);
			
			holder.heMedicalView.setVisibility(View.GONE);
			
			// The doctor head is fetched only for network-loaded items; otherwise the recycled row
			// keeps whatever head it last displayed.
			if (loadType) {
				listener = ImageLoader.getImageListener(
						holder.doctorHead, R.drawable.add_picture, android.R.drawable.ic_delete);
				VolleyTool
						.getInstance(context)
						.getmImageLoader()
						.get(list.get(position).getDoctorHeadUri(),
								listener, 200, 200);
				holder.doctorHead.setTag(list.get(position).getDoctorHeadUri());
			}
				
			if (list.get(position).getAskType() == 1) {
				holder.heTextContent.setVisibility(View.VISIBLE);
				holder.heTextContent.setText(list.get(position).getContent());
			} else if (list.get(position).getAskType() == 2) {
				holder.heVoiceView.setVisibility(View.VISIBLE);
				holder.heVoiceLength.setVisibility(View.VISIBLE);
				
				holder.heVoiceLength.setText(Math.round(list.get(position).getSeconds()) + "\"");
				holder.heVoiceView.setTag(list.get(position).getContent());
				holder.heVoiceView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						stopVoice();
						// 0 marks a he row, so playVoice uses anim_he_play_audio and stopVoice
						// restores chat_he_voice_background.
						whoFlag = 0;
						updatePosition = position;
						voiceLength = holder.heVoiceLength;
						voiceAnim = holder.heVoiceView;
						playVoice(list.get(position).getContent(), whoFlag);
					}
				});
				
			} else if (list.get(position).getAskType() == 3) {
				holder.heImgContent.setVisibility(View.VISIBLE);
				
				holder.heImgContent.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						MyLog.e(tag, "position: " + position);
						MyLog.e(tag, "list url: " + list.get(position).getContent());
						showBigImage(holder.heImgContent, list.get(position).getContent(),
								list.get(position).getSaveFilePath());
					}
				});
				
				if (loadType) {
					listener = ImageLoader.getImageListener(
							holder.heImgContent, R.drawable.add_picture, android.R.drawable.ic_delete);
					VolleyTool
							.getInstance(context)
							.getmImageLoader()
							.get(list.get(position).getContent(),
									listener, 200, 200);
					
					holder.heImgContent.setTag(list.get(position).getContent());
				} else {
					com.hp.utils.ImageLoader.getInstance(3, com.hp.utils.ImageLoader.Type.LIFO)
							.loadImage(list.get(position).getSaveFilePath(),
									holder.heImgContent);
				}
				
			} else {
				// Any askType other than 1, 2 or 3 on a he row is treated as a medical record
				// whose content holds name, sex, age and record id in that order.
				MyLog.e(tag, "getAskType: 显示病历");
				holder.heMedicalView.setVisibility(View.VISIBLE);
				
				// The record fields may arrive with the separator HTML-escaped
				medical = list.get(position).getContent().split("&amp;");
				// If the escaped separator yields fewer than two parts, the raw & is used instead;
				// e.g. "Name&女&30&17" gives sex 0, age 30 and medical id 17, and the row shows
				// "女，30". Indexing and parseInt need at least four fields, with age and id
				// numeric.
				if (medical.length < 2) {
					medical = list.get(position).getContent().split("&");
				}
				
				// Built once per bind and captured by the click listener, so a tap opens the
				// record this row showed when it was bound.
				final MedicalRecordModel medicalRecordModel = new MedicalRecordModel();
				medicalRecordModel.setPatientName(medical[0]);
				// Only the exact value 女 maps to sex 0; any other value becomes 1.
				if (medical[1].equals("女")) {
					medicalRecordModel.setPatientSex(0);
				} else {
					medicalRecordModel.setPatientSex(1);
				}
				medicalRecordModel.setMedicalId(Integer.parseInt(medical[3]));
				medicalRecordModel.setPatientAge(Integer.parseInt(medical[2]));
												
				holder.heMedicalView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, ElectronicMedicalDetailActivity.class);
						// This putExtra call compiles only because MedicalRecordModel is
						// Serializable or Parcelable.
						intent.putExtra("medical", medicalRecordModel);
						context.startActivity(intent);
					}
				});
				
				holder.heMedicalName.setText(medical[0]);
				holder.heMedicalSexAge.setText(medical[1] + "，" + medical[2]);
			}
		}
		
		return convertView;
	}
	
	/**
	 * Passes the URL and local path together with the tapped thumbnail's on-screen x, y, width and
	 * height; overridePendingTransition(0, 0) turns off the default activity transition.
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
		
    public void showBigImageByMobile(String url, File filePath) {
        Intent intent=new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        String type = "image/*";
        intent.setDataAndType( Uri.fromFile(filePath), type);
        context.startActivity(intent);    
    }
     
    /**
     * Acts only while the stored animation is running and a voice view is known: it stops the
     * animation, restores the idle background for whoFlag's side and clears animation, so repeat
     * calls do nothing. It makes no MediaManager call.
     */
    public void stopVoice() {
    	
    	MyLog.i(tag, "animation != null: " + (animation != null));
    	if (animation != null) {
    		MyLog.i(tag, "animation.isRunning(): " + animation.isRunning());
    	}
		if (animation != null && animation.isRunning()) {
			if (voiceAnim != null) {
				animation.stop();
				if (whoFlag == 1) {
					voiceAnim.setBackgroundResource(R.drawable.chatto_voice_playing);
				} else {
					voiceAnim.setBackgroundResource(R.drawable.chat_he_voice_background);
				}
				animation = null;
			}
		}
    }
    
	/**
	 * The cache name is the last path segment, e.g. ".../voice/abc.amr" gives "abc.amr" under the
	 * voice save path. Playback always uses that cached path, not urlOrPath itself. Uncached
	 * http(s) URLs are downloaded first and played from voiceHandler.
	 */
	public void playVoice(String urlOrPath, final int whoFlag) {
		
		MyLog.e(tag, "urlOrPath: " + urlOrPath);
		// lastIndexOf returns -1 when there is no slash, so a bare name is used whole.
		String fileName = urlOrPath.substring(urlOrPath.lastIndexOf("/") + 1);
		MyLog.e(tag, "保存文件名 fileName: " + fileName);
		MyLog.e(tag, "存放文件路径: " + AppSavePath.getVoiceSavePath(context));
		filePath = AppSavePath.getVoiceSavePath(context) + fileName;
		File file = new File(filePath);
		MyLog.e(tag, "文件是否存在 : " + filePath + "：" + file.exists());

		if (urlOrPath.startsWith("http") && !file.exists()) {
			DownLoadFileMgr dl = new DownLoadFileMgr(context,
					AppSavePath.getVoiceSavePath(context), fileName);

			dl.downFile(voiceHandler, context
					.getString(R.string.down_load_title), context
					.getString(R.string.down_load_message), true, urlOrPath,
					true);
		} else {
			
			// anim_play_audio is used for a me row (whoFlag 1) and anim_he_play_audio otherwise;
			// the drawable must be an animation-list for the cast to AnimationDrawable to hold.
			int animId = R.drawable.anim_he_play_audio;
			if (whoFlag == 1) {
				animId = R.drawable.anim_play_audio;
			} 
			
			voiceAnim.setBackgroundResource(animId);
			animation = (AnimationDrawable) voiceAnim.getBackground();
			animation.start();
			
			// The completion listener uses the final whoFlag parameter captured here, but it reads
			// the voiceAnim field at completion time, so it resets whichever view was assigned
			// last.
			MediaManager.playSound(filePath,
					new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) { 
							if (whoFlag == 1) {
								voiceAnim.setBackgroundResource(R.drawable.chatto_voice_playing);
							} else {
								voiceAnim.setBackgroundResource(R.drawable.chat_he_voice_background);
							}
							updateVoiceLength();
						}
					});
		}
	}
	
	/**
	 * Runs after playback ends and fills only items whose stored length is 0. It replaces the
	 * item's content with the cached local path, so later clicks pass that path instead of the
	 * URL. It stores MediaManager's duration in seconds, e.g. 3600 ms becomes 3.6 and shows as 4",
	 * and notifyDataSetChanged rebinds the rows.
	 */
	public void updateVoiceLength() {
		MyLog.e(tag, "file: " + list.get(updatePosition).getContent());
		MyLog.e(tag, "Seconds: " + list.get(updatePosition).getSeconds());
		if (list.get(updatePosition).getSeconds() == 0) {
			MyLog.e(tag, "updatePosition: " + updatePosition + ", duration: " + MediaManager.getDuration());
			MyLog.e(tag, "updatePosition: " + updatePosition + ", duration: " + MediaManager.getDuration()/1000.0f);
			list.get(updatePosition).setContent(filePath);
			list.get(updatePosition).setSeconds(MediaManager.getDuration()/1000.0f);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * Created by the no-argument constructor during field initialisation, so it runs on the looper
	 * of the thread that builds the adapter. For what 1 the download has finished, filePath names
	 * the cached file, which now exists, so playVoice plays it; codes other than 1 and -1 are
	 * ignored.
	 */
	Handler voiceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:

				MyLog.i(tag, "录音下载成功！ 播放文件");
				playVoice(filePath, whoFlag);

				break;
			case -1:

				MyLog.i(tag, "录音下载失败！");
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
				break;
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Holds one set of views per side for a row; getView toggles their visibility instead of
	 * inflating separate layouts.
	 */
	class ViewHolder {

		TextView time;

		RelativeLayout meLayout;
		TextView meTextContent;
		ImageView meImgContent;
		View meVoiceView;
		TextView meVoiceLength;

		RelativeLayout heLayout;
		CircularImage doctorHead;
		TextView heTextContent;
		ImageView heImgContent;
		View heVoiceView;
		TextView heVoiceLength;
		
		View heMedicalView;
		TextView heMedicalName;
		TextView heMedicalSexAge;
	}

}
