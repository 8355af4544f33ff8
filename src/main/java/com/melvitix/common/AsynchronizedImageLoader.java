/*
 * Loads a remote image into an ImageView without blocking the main thread. For each request a new
 * thread downloads the URL into a file under cacheDir named from the URL's hash, unless that file
 * exists and the load is not forced. The thread then decodes the file, optionally crops it to a
 * circle, and posts the bitmap to the main thread. The view's tag holds the latest requested URL,
 * and a result is applied only while the tag still matches it.
 */
package com.melvitix.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 异步加载网络图片：后台线程下载并缓存到cacheDir，主线程设置到ImageView
 */
public class AsynchronizedImageLoader {

	/**
	 * Bound to the main looper, so every instance's posted updates run on the UI thread.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());
	private String cacheDir;

	public AsynchronizedImageLoader(String cacheDir) {
		this.cacheDir = cacheDir;
	}

	public void getImageByURL(String url, boolean round, ImageView imageView) {
		loadImage(url, round, imageView, false);
	}

	/** 忽略已缓存的文件，重新下载 */
	public void getForceImageByURL(String url, boolean round, ImageView imageView) {
		loadImage(url, round, imageView, true);
	}

	private void loadImage(final String url, final boolean round, final ImageView imageView, final boolean force) {
		// The tag is set before the null check, so a null URL still stops any earlier load pending
		// for this view from being applied.
		imageView.setTag(url);
		if (url == null) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				// toHexString prints negative hashes unsigned, so a hash of -1 gives
				// "img_ffffffff" with no minus sign.
				File file = new File(cacheDir, "img_" + Integer.toHexString(url.hashCode()));
				try {
					if (force || !file.exists()) {
						download(url, file);
					}
				} catch (IOException e) {
					// On a failed download nothing is posted and the view keeps its current image.
					e.printStackTrace();
					return;
				}
				// decodeFile returns null for an unreadable file; that null is still posted and
				// clears the image if the view is still current.
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null && round) {
					bitmap = toRound(bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// 列表复用的ImageView可能已换了图片
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(result);
						}
					}
				});
			}
		}.start();
	}

	private static void download(String url, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		InputStream in = conn.getInputStream();
		// The temp file sits in the cache directory itself, so a partial download never appears
		// under the cache name that a later non-forced load checks.
		File temp = File.createTempFile("img_", ".tmp", file.getParentFile());
		OutputStream out = new FileOutputStream(temp);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			// Runs even if the copy throws, so both streams and the connection are closed on
			// failure.
			in.close();
			out.close();
			conn.disconnect();
		}
		// A failed rename surfaces as an IOException, which loadImage catches.
		if (!temp.renameTo(file)) {
			throw new IOException("cannot cache " + url);
		}
	}

	private static Bitmap toRound(Bitmap src) {
		// For a 200x100 source, size is 100 and the circle is centred at (50,50) with radius 50.
		// The shader is not offset, so the top-left 100x100 square of the source fills it.
		int size = Math.min(src.getWidth(), src.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(src, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(output).drawCircle(size / 2f, size / 2f, size / 2f, paint);
		return output;
	}
}
