/*
 * Keeps one process-wide ThemeInfo, loaded from and saved to the object file theme.data through
 * ObjectSaveUtils. getThemeInfoData asks the server for the shop's theme over Volley and stores
 * the result, or an empty ThemeInfo on failure. It then broadcasts ACTION_THEMEINFO from the
 * current activity so each ThemeInfoReceiver can redraw. The dynamicAddSkinEnable methods load an
 * image from a path appended to a fixed base URL through Volley's ImageLoader, falling back to a
 * drawable resource on an empty path or an error. Two of them scale the image on the main thread
 * to another resource's size, using the shared mMatrix.
 */
package me.jalvator.thanks.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GsonRequest;
import com.android.volley.toolbox.ImageLoader;

import java.util.NoSuchElementException;

import me.jalvator.thanks.AppManager;
import me.jalvator.thanks.ThanksApplication;
import me.jalvator.thanks.entity.ThemeInfo;
import me.jalvator.thanks.entity.ThemeInfoResponse;
import me.jalvator.thanks.log.KLog;
import me.jalvator.thanks.util.ObjectSaveUtils;
import me.jalvator.thanks.volley.UrlBuilder;

public class ThemeTool {
	private static final String themeFile = "theme.data";

	ThemeInfo mThemeInfo;
	private static ThemeTool sThemeTool;
	Context	mContext;
	ImageLoader loader;
	Matrix mMatrix;

	/**
	 * Lazy, unsynchronized singleton: the context given on the first call is kept for every later
	 * call, and later context arguments are ignored.
	 */
	public static ThemeTool getInstance(Context context) {
		if (sThemeTool == null) {
			sThemeTool = new ThemeTool(context);
		}
		return sThemeTool;
	}

	private ThemeTool(Context context) {
		// Starts from whatever ObjectSaveUtils returns for theme.data, so the last saved theme is
		// available before any network call.
		mThemeInfo = (ThemeInfo) ObjectSaveUtils.getObject(context, themeFile);
		mContext = context;
		loader = ThanksApplication.getVolleyRequest().getImageLoader();
		mMatrix = new Matrix();
	}

	public ThemeInfo getThemeInfo() {
		return mThemeInfo;
	}

	public void setThemeInfo(ThemeInfo themeInfo) {
		mThemeInfo = themeInfo;
		ObjectSaveUtils.saveObject(mContext, themeFile, themeInfo);
	}

	public void clearThemeInfo(Context context) {
		mThemeInfo = null;
		ObjectSaveUtils.deletefile(context, themeFile);
	}

	/**
	 * Static, but its listeners use sThemeTool directly, so getInstance must have run before a
	 * response arrives.
	 */
	public static void getThemeInfoData() {
		UrlBuilder builder = new UrlBuilder();
		builder.put("c", "common");
		builder.put("a", "get_theme_info");
		builder.put("shop_id", ThanksApplication.getConfigInfo().getString("key_shop_id"));
		String url = builder.build();
		KLog.i("url:" + url);
		GsonRequest<ThemeInfoResponse> jsonRequest =
				new GsonRequest<ThemeInfoResponse>(url, ThemeInfoResponse.class, null,
						new Response.Listener<ThemeInfoResponse>() {

							@Override
							public void onResponse(ThemeInfoResponse response) {
								try {
									// Error "0" means success, and the result's list becomes the
									// theme.
									if ("0".equals(response.getResult().getError())) {
										sThemeTool.setThemeInfo(response.getResult().getList());

										AppManager.getAppManager().currentActivity()
												.sendBroadcast(new Intent(ThemeInfoReceiver.ACTION_THEMEINFO));

									} else {
										// Any other error stores an empty ThemeInfo and still
										// broadcasts, so listeners refresh to the defaults.
										sThemeTool.setThemeInfo(new ThemeInfo());
										AppManager.getAppManager().currentActivity()
												.sendBroadcast(new Intent(ThemeInfoReceiver.ACTION_THEMEINFO));
									}

								} catch (Exception e) {
									e.printStackTrace();
									// Any exception also resets to an empty ThemeInfo; the
									// broadcast is sent for every exception type except
									// NoSuchElementException.
									sThemeTool.setThemeInfo(new ThemeInfo());
									if (!(e instanceof NoSuchElementException)) {
										AppManager.getAppManager().currentActivity()
												.sendBroadcast(new Intent(ThemeInfoReceiver.ACTION_THEMEINFO));
									}

								}

							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								KLog.i("onErrorResponse, error:" + error.getMessage());
								// A Volley error takes the same empty-theme path as a server
								// error.
								sThemeTool.setThemeInfo(new ThemeInfo());
								AppManager.getAppManager().currentActivity().sendBroadcast(new Intent(ThemeInfoReceiver.ACTION_THEMEINFO));
							}
						});
		jsonRequest.setTag("get_theme_info");
		// Cancelling by tag before adding drops any earlier theme request still queued or in
		// flight, so only the newest one delivers. Adding first would cancel the new request too.
		ThanksApplication.getVolleyRequest().getRequestQueue().cancelAll("get_theme_info");
		ThanksApplication.getVolleyRequest().addToRequestQueue(jsonRequest);
	}

	/**
	 * 通过图片地址url动态添加bgview阴影图片
	 */
	public void dynamicAddSkinEnableViewByBg(String url, final View bgView, final int ResId) {
		KLog.i("https://app.example/api/v3.8.0/" + url);
		// A null or empty path sets the fallback resource at once without a request; otherwise the
		// path is appended to the base URL.
		if (url == null || url.equals("")) {
			bgView.setBackgroundResource(ResId);
			return;
		}

		loader.get("https://app.example/api/v3.8.0/" + url, new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageLoader.ImageContainer container1, boolean isImmediate) {
				// Volley's ImageLoader first calls onResponse with a null bitmap when the image is
				// not cached, then calls it again with the loaded bitmap, so the null call is
				// skipped.
				if (container1.getBitmap() != null) {
					BitmapDrawable bd = new BitmapDrawable(container1.getBitmap());
					bgView.setBackground(bd);
				}
			}

			@Override
			public void onErrorResponse(final VolleyError error) {
				bgView.setBackgroundResource(ResId);
			}
		});

	}

	/**
	 * 通过图片地址动态添加bgview阴影图片
	 */
	public void dynamicAddSkinEnableViewBySrc(String url, final ImageView bgView, final int ResId) {
		KLog.i("https://app.example/api/v3.8.0/" + url);
		if (url == null || url.equals("")) {
			bgView.setImageResource(ResId);
			return;
		}

		loader.get("https://app.example/api/v3.8.0/" + url, new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageLoader.ImageContainer container1, boolean isImmediate) {
				if (container1.getBitmap() != null) {
					bgView.setImageBitmap(container1.getBitmap());
				}
			}

			@Override
			public void onErrorResponse(final VolleyError error) {
				bgView.setImageResource(ResId);
			}
		});

	}

	/**
	 * 添加selector
	 */
	public void dynamicAddSkinEnableViewBySrcState(String url, final ImageView bgView, final int ResIdunSelect,
			final int ResId) {
		KLog.i("https://app.example/api/v3.8.0/" + url);
		// The empty-path and error fallback is ResId, while ResIdunSelect only supplies the
		// unselected state and the target size.
		if (url == null || url.equals("")) {
			bgView.setImageResource(ResId);
			return;
		}

		loader.get("https://app.example/api/v3.8.0/" + url, new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageLoader.ImageContainer container1, boolean isImmediate) {
				if (container1.getBitmap() != null) {
					// The downloaded bitmap is used for the selected state; scaling and drawable
					// changes go through the main-thread helpers.
					setImageDrawableForMainLoopState(bgView, container1.getBitmap(), ResIdunSelect);
				}
			}

			@Override
			public void onErrorResponse(final VolleyError error) {
				setImageResourceForMainLoop(bgView, ResId);
			}
		});

	}

	/**
	 * 通过图片地址动态添加bgview阴影图片
	 */
	public void dynamicAddSkinEnableViewBySrc(String url, final ImageView bgView, final int ResIdunSelect,
			final int ResId) {
		KLog.i("https://app.example/api/v3.8.0/" + url);
		if (url == null || url.equals("")) {
			bgView.setImageResource(ResId);
			return;
		}

		loader.get("https://app.example/api/v3.8.0/" + url, new ImageLoader.ImageListener() {

			@Override
			public void onResponse(ImageLoader.ImageContainer container1, boolean isImmediate) {
				if (container1.getBitmap() != null) {
					// Shows the bitmap scaled to the intrinsic size of ResIdunSelect; an error
					// shows ResId.
					setImageDrawableForMainLoop(bgView, container1.getBitmap(), ResIdunSelect);
				}
			}

			@Override
			public void onErrorResponse(final VolleyError error) {
				setImageResourceForMainLoop(bgView, ResId);
			}
		});

	}

	public void setImageDrawableForMainLoop(final ImageView bgView, final Bitmap bitmap, final int ResIdunSelect) {
		// Posting to the main looper lets this be called from any thread, since views may only
		// change on the main thread.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				Drawable drawable = mContext.getResources().getDrawable(ResIdunSelect);
				// mMatrix is shared by every posted runnable, so it is reset before each use; the
				// runnables all run one after another on the main thread.
				mMatrix.reset();
				// Scale factors are target size over bitmap size: a 96x96 bitmap with a 48x48
				// drawable gives 0.5 by 0.5, so createBitmap returns a 48x48 copy.
				mMatrix.setScale(((float) drawable.getIntrinsicWidth()) / ((float) bitmap.getWidth()),
						((float) drawable.getIntrinsicHeight()) / ((float) bitmap.getHeight()));
				Bitmap bm2 = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), mMatrix, false);
				bgView.setImageBitmap(bm2);
			}
		});
	}

	/**
	 * 设置主线程中的图片
	 */
	void setImageDrawableForMainLoopState(final ImageView bgView, final Bitmap bitmap, final int ResIdunSelect) {
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				Drawable drawable = mContext.getResources().getDrawable(ResIdunSelect);
				mMatrix.reset();
				mMatrix.setScale(((float) drawable.getIntrinsicWidth()) / ((float) bitmap.getWidth()),
						((float) drawable.getIntrinsicHeight()) / ((float) bitmap.getHeight()));
				BitmapDrawable bd = new BitmapDrawable(bgView.getResources(),Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), mMatrix, false));
				StateListDrawable stateListDrawable = new StateListDrawable();
				// A StateListDrawable uses the first state set that matches, so the selected entry
				// goes before the empty set, which matches every state.
				int[] state = { android.R.attr.state_selected };
				stateListDrawable.addState(state, bd);
				stateListDrawable.addState(new int[] {}, drawable);
				bgView.setImageDrawable(stateListDrawable);
			}
		});
	}

	/**
	 * 设置主线程中的图片
	 */
	void setImageResourceForMainLoop(final ImageView bgView, final int ResId) {
		// Posted to the main thread so Volley callbacks and other threads can call it.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.post(new Runnable() {

			@Override
			public void run() {
				bgView.setImageResource(ResId);
			}
		});
	}
}
