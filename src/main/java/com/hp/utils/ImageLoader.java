package com.hp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.hp.log.MyLog;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：后台线程池解码，主线程显示，内存缓存。
 * 任务按FIFO或LIFO次序取出（列表快速滑动时LIFO先加载最新可见的图片）。
 */
public class ImageLoader {

	private static String tag = "ImageLoader";

	public enum Type {
		FIFO, LIFO
	}

	private static ImageLoader mInstance;

	/** 默认线程数 */
	private static final int DEFAULT_THREAD_COUNT = 1;

	private LruCache<String, Bitmap> mLruCache;
	private ExecutorService mThreadPool;
	private Type mType = Type.LIFO;
	/** 等待执行的任务 */
	private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
	private Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(int threadCount, Type type) {
		mType = type;
		mThreadPool = Executors.newFixedThreadPool(threadCount);
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		mLruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	public static ImageLoader getInstance() {
		return getInstance(DEFAULT_THREAD_COUNT, Type.LIFO);
	}

	/**
	 * 单例：第一次调用时的线程数和次序生效
	 */
	public static ImageLoader getInstance(int threadCount, Type type) {
		if (mInstance == null) {
			synchronized (ImageLoader.class) {
				if (mInstance == null) {
					mInstance = new ImageLoader(threadCount, type);
				}
			}
		}
		return mInstance;
	}

	/**
	 * 为ImageView加载本地图片
	 * @param path 图片文件路径
	 * @param imageView
	 */
	public void loadImage(final String path, final ImageView imageView) {
		if (path == null) {
			return;
		}
		// The tag marks which picture the view wants now; a recycled row may ask for another
		// one before an earlier load finishes.
		imageView.setTag(path);
		Bitmap bm = mLruCache.get(path);
		if (bm != null) {
			imageView.setImageBitmap(bm);
			return;
		}
		addTask(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeSampledBitmap(path, imageView);
				if (bitmap == null) {
					MyLog.e(tag, "图片解码失败: " + path);
					return;
				}
				mLruCache.put(path, bitmap);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private void addTask(Runnable task) {
		synchronized (mTaskQueue) {
			mTaskQueue.add(task);
		}
		// Each submission runs one queued task, picked by the queue order when a thread is free.
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				Runnable next;
				synchronized (mTaskQueue) {
					next = mType == Type.FIFO ? mTaskQueue.pollFirst() : mTaskQueue.pollLast();
				}
				if (next != null) {
					next.run();
				}
			}
		});
	}

	/**
	 * 按ImageView的大小压缩解码
	 */
	private Bitmap decodeSampledBitmap(String path, ImageView imageView) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int reqWidth = imageView.getWidth();
		int reqHeight = imageView.getHeight();
		if (reqWidth <= 0 || reqHeight <= 0) {
			reqWidth = imageView.getContext().getResources().getDisplayMetrics().widthPixels;
			reqHeight = imageView.getContext().getResources().getDisplayMetrics().heightPixels;
		}
		int inSampleSize = 1;
		if (options.outWidth > reqWidth || options.outHeight > reqHeight) {
			int widthRatio = Math.round(options.outWidth * 1.0f / reqWidth);
			int heightRatio = Math.round(options.outHeight * 1.0f / reqHeight);
			inSampleSize = Math.max(1, Math.max(widthRatio, heightRatio));
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
