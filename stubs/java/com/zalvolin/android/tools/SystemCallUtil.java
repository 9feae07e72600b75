// Replaces the maker's base library class com.zalvolin.android.tools.SystemCallUtil.
package com.zalvolin.android.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Starts the system camera, gallery and crop screens for a result.
 * Request codes: 2001 gallery, 2002 camera, 2003 crop.
 */
public class SystemCallUtil {

	public static final int REQUEST_ALBUM = 2001;
	public static final int REQUEST_CAMERA = 2002;
	public static final int REQUEST_CUT = 2003;

	/** Where the last camera call asked the camera to write its photo. */
	public static Uri IMAGE_URI;

	private SystemCallUtil() {
	}

	/** Takes a photo into the file camera.jpg in dir (made if missing). */
	public static void camera(Activity activity, String dir) {
		File folder = new File(dir);
		folder.mkdirs();
		IMAGE_URI = Uri.fromFile(new File(folder, "camera.jpg"));
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, IMAGE_URI);
		activity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	/** Picks an image from the gallery. */
	public static void photoAlbum(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(intent, REQUEST_ALBUM);
	}

	/** Crops the image to width x height; the result carries the Bitmap in extra "data". */
	public static void ImageCut(Activity activity, Uri uri, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, REQUEST_CUT);
	}
}
