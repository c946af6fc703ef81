/*
 * Bitmap helpers: decoding a reduced-size thumbnail, saving as JPEG, cropping to a circle and
 * downloading a Drawable. loadImage reads on a new thread and posts the result to the main looper,
 * so ImageCallBack runs on the UI thread and is not called if the download fails.
 */
package com.seldevo.zshy.frame.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitMapUtil {

	public interface ImageCallBack {
		void getDrawable(Drawable drawable);
	}

	/**
	 * 按宽高缩小读入图片，再裁出 width*height 的缩略图
	 */
	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass decodes only the bounds, filling outWidth and outHeight without allocating
		// pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(imagePath, options);
		// Example: a 4000x3000 photo for a 200x200 thumbnail gives min(20, 15) = 15, which the
		// decoder rounds down to a power of two, 8. max(1, ...) keeps the value valid when the
		// image is smaller than the target.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
		// Scales and centre-crops to exactly width x height; OPTIONS_RECYCLE_INPUT recycles the
		// intermediate bitmap.
		return ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * 把图片以 jpg 保存到 path
	 */
	public static void saveMyBitmap(String path, Bitmap bitmap) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Quality 100 keeps the most detail; an IOException is only printed, so the caller
			// cannot tell whether the file was written.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 把图片缩放成直径 min 的圆形；没有图片时返回 null
	 */
	public static Bitmap createCircleImage(Bitmap source, int min) {
		if (source == null) {
			return null;
		}
		Bitmap target = Bitmap.createBitmap(min, min, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(target);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The circle is drawn first; SRC_IN then keeps source pixels only where the circle is,
		// leaving the corners transparent.
		canvas.drawCircle(min / 2f, min / 2f, min / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect scales the whole bitmap into the min x min square, so a non-square
		// source is stretched.
		canvas.drawBitmap(source, null, new Rect(0, 0, min, min), paint);
		return target;
	}

	/**
	 * 在子线程下载图片，在主线程交给 callBack
	 */
	public static void loadImage(final ImageCallBack callBack, final String url) {
		// Bound to the main looper so the callback runs on the UI thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Drawable drawable = Drawable.createFromStream(in, url);
					in.close();
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.getDrawable(drawable);
						}
					});
				} catch (IOException e) {
					// On failure only a log line is written and the callback never fires.
					Log.i("test", "图片加载失败" + url);
				}
			}
		}.start();
	}
}
