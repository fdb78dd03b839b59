/*
 * Static helpers load a URL into an ImageView with Glide, each with a cross-fade and its own mix
 * of placeholder, fixed size, crop and disk cache policy. Every static helper except the
 * three-argument setImageViewUrl starts the request only on the main thread, and all of them print
 * exceptions instead of throwing. The callback variants report success or failure through
 * OnGlideLoadCallback. An instance instead loads a bare drawable and hands it, with an index, to
 * an OnGlideLoadListener; the index and listener are fields shared by every request on that
 * instance.
 */
package com.syrerio.vgtv.fin.common.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.util.Util;

public class GlideUtils {

	private static final String TAG = "GlideUtils";

	/**
	 * Passed back with the drawable by mTarget; each loadImageDrawable call overwrites it, so a
	 * result is reported with whatever index was set last.
	 */
	private int mIndex = 0;

	/**
	 * Caches the source image on disk and reports true once the image is set, false on failure.
	 * Off the main thread nothing loads and the callback is never called.
	 */
	public static final void setImageViewUrlCallback(final Context context, final ImageView imageView,
			String url, final OnGlideLoadCallback callback) {
		try {
			if (Util.isOnMainThread()) {
				Glide.with(context).load(url)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.skipMemoryCache(false)
						.crossFade()
						.into(new GlideDrawableImageViewTarget(imageView) {
					@Override
					public void onResourceReady(GlideDrawable resource,
							GlideAnimation<? super GlideDrawable> animation) {
						// The super call puts the drawable into the view, so the callback fires
						// only after the image is shown.
						super.onResourceReady(resource, animation);
						if (null != callback) {
							callback.onSetImageReady(true);
						}
					}

					@Override
					public void onLoadFailed(Exception e, Drawable errorDrawable) {
						super.onLoadFailed(e, errorDrawable);
						if (null != callback) {
							callback.onSetImageReady(false);
						}
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows defaultDrawable while loading, with Glide's default size and cache settings.
	 */
	public static final void setImageViewUrl(Context context, ImageView imageView, String url,
			int defaultDrawable) {
		try {
			if (Util.isOnMainThread()) {
				Glide.with(context).load(url)
						.placeholder(defaultDrawable)
						.crossFade()
						.into(imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like setImageViewUrlCallback, but decodes to width x height and shows defaultDrawable
	 * meanwhile. The SOURCE cache keeps the original, so other sizes can be decoded from it.
	 */
	public static final void setImageViewUrl(Context context, final ImageView imageView, String url,
			int defaultDrawable, int width, int height, final OnGlideLoadCallback callback) {
		try {
			if (Util.isOnMainThread()) {
				Glide.with(context).load(url)
						.override(width, height)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.skipMemoryCache(false)
						.placeholder(defaultDrawable)
						.crossFade()
						.into(new GlideDrawableImageViewTarget(imageView) {
							@Override
							public void onResourceReady(GlideDrawable resource,
									GlideAnimation<? super GlideDrawable> animation) {
								super.onResourceReady(resource, animation);
								if (null != callback) {
									callback.onSetImageReady(true);
								}
							}

							@Override
							public void onLoadFailed(Exception e, Drawable errorDrawable) {
								super.onLoadFailed(e, errorDrawable);
								if (null != callback) {
									callback.onSetImageReady(false);
								}
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The RESULT cache stores the resized image on disk, so a repeat request at the same size
	 * skips decoding.
	 */
	public static final void setImageViewUrl(Context context, ImageView imageView, String url,
			int defaultDrawable, int width, int height) {
		try {
			if (Util.isOnMainThread()) {
				Glide.with(context).load(url)
						.override(width, height)
						.diskCacheStrategy(DiskCacheStrategy.RESULT)
						.skipMemoryCache(false)
						.placeholder(defaultDrawable)
						.crossFade()
						.into(imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static final void setImageViewUrlWithCenterCrop(Context context, ImageView imageView, String url,
			int defaultDrawable, int width, int height) {
		try {
			if (Util.isOnMainThread()) {
				Glide.with(context).load(url)
					.override(width, height)
					.centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.skipMemoryCache(false)
					.crossFade()
					.into(imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * When resize is true, this delegates to the six-argument overload. When false, it keeps the
	 * original pixel size and caches both source and result on disk.
	 */
	public static final void setImageViewUrl(Context context, ImageView imageView, String url,
			int defaultDrawable, int width, int height, boolean resize) {
		if (resize) {
			setImageViewUrl(context, imageView, url, defaultDrawable, width, height);
		} else {
			try {
				if (Util.isOnMainThread()) {
					Glide.with(context).load(url)
							.override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
							.diskCacheStrategy(DiskCacheStrategy.ALL)
							.skipMemoryCache(false)
							.placeholder(defaultDrawable)
							.crossFade()
							.into(imageView);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Width and height come before the URL here, and unlike the other sized overload the disk
	 * cache keeps the source.
	 */
	public static final void setImageViewUrl(Context context, ImageView imageView, int width, int height, String url,
			int defaultDrawable) {
		try {
			if (Util.isOnMainThread()) {
				Glide.with(context).load(url)
						.override(width, height)
						.diskCacheStrategy(DiskCacheStrategy.SOURCE)
						.skipMemoryCache(false)
						.placeholder(defaultDrawable)
						.crossFade()
						.into(imageView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * This helper calls Glide without checking the thread first. On failure it logs all three
	 * arguments before printing the trace.
	 */
	public static final void setImageViewUrl(Context context, ImageView imageView, String url) {
		try {
			Log.e(TAG, "setImageViewUrl: url=" + url);
			Glide.with(context).load(url).crossFade().into(imageView);
		} catch (Exception e) {
			Log.e(TAG, "setImageViewUrl: context=" + context + ", imageView=" + imageView + ", url=" + url);
			e.printStackTrace();
		}
	}

	/**
	 * Receives the drawable without any view and forwards it with mIndex to the current listener.
	 * There is no failure override, so on a failed load the listener is not called.
	 */
	private SimpleTarget<GlideDrawable> mTarget = new SimpleTarget<GlideDrawable>() {
		@Override
		public void onResourceReady(GlideDrawable resource,
				GlideAnimation<? super GlideDrawable> glideAnimation) {
			if (null != mOnGlideLoadListener) {
				mOnGlideLoadListener.onDrawableReady(mIndex, resource);
			}
		}
	};

	public interface OnGlideLoadListener {
		void onDrawableReady(int index, Drawable drawable);
	}

	private OnGlideLoadListener mOnGlideLoadListener = null;

	/**
	 * Returning false from both methods lets Glide go on to deliver the result or failure to the
	 * target as usual; this listener only logs.
	 */
	private RequestListener<String, GlideDrawable> mRequestListener = new RequestListener<String, GlideDrawable>() {
		@Override
		public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource){
			Log.d(TAG, "onException: first=" + isFirstResource + ",model=" + model + ", e=" + e);
			return false;
		}
		@Override
		public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
			Log.d(TAG, "onResourceReady: resource=" + resource + ",model=" + model + ", target=" + target);
			return false;
		}
	};

	/**
	 * The index and listener are set before the request starts, because mTarget reads both when
	 * the drawable arrives. Since mTarget is reused, a new call replaces a request still pending
	 * on this instance.
	 */
	public void loadImageDrawable(Context context, String url, int index,
			OnGlideLoadListener listener) {
		mIndex = index;
		mOnGlideLoadListener = listener;
		Glide.with(context).load(url)
				.listener(mRequestListener)
				.into(mTarget);
	}


	/**
	 * 请求网络图片完成的回调接口
	 */
	public interface OnGlideLoadCallback {
		/**
		 * 设置完成
		 * @param isSuccess 是否成功
		 */
		void onSetImageReady(boolean isSuccess);
	}
}
