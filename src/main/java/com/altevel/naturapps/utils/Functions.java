/*
 * Static helpers for fetching URLs into memory, saving the bytes to a file or decoding them into a
 * bitmap, deleting files, hiding the soft keyboard and setting a web view's text zoom. The private
 * download method is the only network path: dowloandImage and every getImageBitmap overload start
 * from it. Both bitmap loaders decode twice, first reading only the image bounds and then decoding
 * at the sample size that sampleSize derives from those bounds. No state is kept between calls.
 */
package com.altevel.naturapps.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Helpers for files, images, the keyboard and web views.
 */
public class Functions {

	/**
	 * The part after the last slash, e.g. "http://host/files/route1.png" gives "route1.png".
	 */
	public static String getFileNameFromUrl(String url) {
		// With no slash, lastIndexOf gives -1 and the whole string is returned; a url ending in a
		// slash gives an empty name.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Downloads url into the folder path (created if missing) as fileName, for any kind of file.
	 * @return the full path of the saved file, or null if the download failed
	 */
	public static String dowloandImage(String fileName, String path, String url) {
		// One attempt only, unlike getImageBitmap, which can retry.
		byte[] data = download(url);
		if (data == null) {
			return null;
		}
		File file = new File(path, fileName);
		// The result of mkdirs is ignored; if the folder cannot be made, opening the stream below
		// throws and the method returns null.
		file.getParentFile().mkdirs();
		try {
			// An existing file with the same name is overwritten.
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(data);
			} finally {
				// Closing in finally releases the file even when the write throws, and a failure
				// to close is caught below as well, so any write or close error gives null.
				out.close();
			}
		} catch (IOException e) {
			return null;
		}
		return file.getPath();
	}

	/**
	 * Deletes the file at path; a null or empty path does nothing.
	 */
	public static void removeFileFromDisc(String path) {
		if (!isNullOrEmpty(path)) {
			// The result of delete is ignored, so a missing file passes silently.
			new File(path).delete();
		}
	}

	public static void hideKeyboard(Activity activity) {
		// Falls back to the window's decor view when nothing has focus, so a window token is
		// always there to hand to the input method manager.
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Larger text on large and extra large screens, normal text on the others.
	 */
	public static void selectCorrectWebviewFontSize(Context context, WebView webView) {
		// Masking keeps only the size bits of screenLayout. The size constants rise from small to
		// extra large, so >= LARGE matches both large and extra large.
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		webView.getSettings().setTextZoom(size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 150 : 100);
	}

	public static boolean isNullOrEmpty(String text) {
		// Text of only spaces counts as not empty.
		return text == null || text.length() == 0;
	}

	public static Bitmap getImageBitmap(String url) {
		// Zero retries means a single download attempt.
		return getImageBitmap(url, 0);
	}

	/**
	 * @param retries extra download attempts after a failed one
	 */
	public static Bitmap getImageBitmap(String url, int retries) {
		// A 0 x 0 target makes sampleSize return 1, so the image is decoded at full size.
		return getImageBitmap(url, retries, 0, 0);
	}

	/**
	 * Downloads and decodes the image, scaled down by powers of two while it stays at least
	 * width x height (0 x 0 keeps the full size).
	 * @return the bitmap, or null if it could not be downloaded or decoded
	 */
	public static Bitmap getImageBitmap(String url, int retries, int width, int height) {
		byte[] data = null;
		// Stops at the first non-null result; retries = 2 allows up to three calls to download.
		for (int i = 0; data == null && i <= retries; i++) {
			data = download(url);
		}
		if (data == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels; sampleSize
		// needs them.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = sampleSize(options, width, height);
		// Without this reset the second decode would again read only the bounds and return no
		// bitmap.
		options.inJustDecodeBounds = false;
		// Null when the bytes are not a decodable image.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	public static Bitmap getImageBitmapFromDisc(String path) {
		return getImageBitmapFromDisc(path, 0, 0);
	}

	/**
	 * Decodes the image file, scaled as getImageBitmap does.
	 * @return the bitmap, or null if the file cannot be decoded
	 */
	public static Bitmap getImageBitmapFromDisc(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Same two-pass decode as getImageBitmap, reading the file twice.
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = sampleSize(options, width, height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Doubles the sample size while halving once more still leaves both sides at least the target.
	 * For example, a 2000x1500 image with a 400x300 target: /2 gives 1000x750 and /4 gives
	 * 500x375, both big enough, while /8 gives 250 < 400, so the result is 4 and the image decodes
	 * at about 500x375. A target side of zero or less gives 1.
	 */
	private static int sampleSize(BitmapFactory.Options options, int width, int height) {
		int sampleSize = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
				sampleSize *= 2;
			}
		}
		return sampleSize;
	}

	/**
	 * The bytes at url, or null on any failure.
	 */
	private static byte[] download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Reads 4 KB at a time to the end of the stream; the whole body is held in memory.
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				return out.toByteArray();
			} finally {
				// Runs even when a read throws; that IOException is then caught below and gives
				// null.
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
