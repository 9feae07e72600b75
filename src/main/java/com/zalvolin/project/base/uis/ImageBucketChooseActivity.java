/*
 * Lets the user pick device images, album by album, for a later share. initData reads the limit,
 * attaches both adapters, shows the album list and, once read access is granted, fills it from
 * MediaStore. Tapping an album swaps the list for that album's image grid; tapping an image
 * toggles it in selected, capped at canAddSize. Both adapters draw thumbnails through one LruCache
 * keyed by file path, and back steps from the grid to the album list before it closes the screen.
 */
package com.zalvolin.project.base.uis;

import android.Manifest;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvolin.android.tools.BitmapUtil;
import com.zalvolin.android.tools.StringUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.android.tools.view.ToastUtil;
import com.zalvolin.project.base.MyApplication;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.app.base.BaseVPBActivity;
import com.zalvolin.project.base.entity.ImageItem;
import com.zalvolin.ui.tools.TopUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks up to can_add_image_size images from the device: first the albums (MediaStore buckets),
 * then one album's images. The top-right button appends the picked files to
 * MyApplication.mDataList and closes the screen.
 */
public class ImageBucketChooseActivity extends BaseVPBActivity {

	/**
	 * Matched in onRequestPermissionsResult to recognise the answer to this screen's own request.
	 */
	private static final int REQUEST_READ_IMAGES = 1;

	private ListView bucketLv;
	private GridView imageGv;
	private TextView topRight;
	/**
	 * Read from the extra in initData; when the extra is missing it is 0, so every tap on an
	 * unpicked image shows the limit toast.
	 */
	private int canAddSize;
	private List<ImageBucket> buckets = new ArrayList<ImageBucket>();
	/** the album shown in the grid, null while the album list is shown */
	private ImageBucket currentBucket;
	/** picked file paths, in the order picked */
	private List<String> selected = new ArrayList<String>();
	private BucketAdapter bucketAdapter;
	private ImageAdapter imageAdapter;
	/**
	 * Shared by BucketAdapter and ImageAdapter, so an album cover decoded once is reused in the
	 * grid.
	 */
	private LruCache<String, Bitmap> thumbCache;

	/** One album: its name and its image files, newest first. */
	private static class ImageBucket {
		String name;
		List<String> paths = new ArrayList<String>();
	}

	@Override
	protected int getMainContentViewId() {
		return R.layout.act_image_bucket_choose;
	}

	@Override
	protected void initComponents() {
		// Routed through onBackPressed so that inside an album the button returns to the album
		// list instead of closing.
		findViewById(R.id.btn_top_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		topRight = (TextView) findViewById(R.id.top_right_title);
		topRight.setVisibility(View.VISIBLE);
		topRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Paths are appended after whatever mDataList already holds; with nothing picked
				// the screen simply closes.
				for (String path : selected) {
					ImageItem item = new ImageItem();
					item.sourcePath = path;
					MyApplication.mDataList.add(item);
				}
				finish();
			}
		});
		bucketLv = (ListView) findViewById(R.id.lv_bucket);
		imageGv = (GridView) findViewById(R.id.gv_images);
		bucketLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showBucket(buckets.get(position));
			}
		});
		imageGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = currentBucket.paths.get(position);
				// A picked image always unpicks, and the limit only blocks new picks: with a limit
				// of 3 and 3 picked, a fourth image toasts, but tapping a picked one frees a slot.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= canAddSize) {
					ToastUtil.showShort(getString(R.string.scr_choose_max, canAddSize));
				} else {
					selected.add(path);
				}
				// Redraws the grid so the check marks follow the new selection.
				imageAdapter.notifyDataSetChanged();
				updateConfirm();
			}
		});
		// thumbnails take at most an eighth of the heap
		thumbCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	@Override
	protected void initData() {
		canAddSize = getIntent().getIntExtra("can_add_image_size", 0);
		bucketAdapter = new BucketAdapter();
		bucketLv.setAdapter(bucketAdapter);
		imageAdapter = new ImageAdapter();
		imageGv.setAdapter(imageAdapter);
		// Run before any loading, so the grid stays hidden and the empty list is shown while the
		// permission answer is pending.
		showBuckets();
		updateConfirm();
		// from Android 6 reading the images needs the user's leave, asked for at run time
		String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		// Below API 23 the permission is granted at install, so the albums load at once.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { permission }, REQUEST_READ_IMAGES);
		} else {
			loadBuckets();
		}
	}

	/** Refused: the album list stays empty. */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked, since exactly one permission is requested.
		if (requestCode == REQUEST_READ_IMAGES && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadBuckets();
		}
	}

	/** Reads every image of the device, grouped by album (bucket id), newest first. */
	private void loadBuckets() {
		String[] projection = new String[] { MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor == null) {
			return;
		}
		// Insertion order is kept, and because the cursor is sorted newest first, albums appear in
		// the order of their most recently modified image.
		Map<String, ImageBucket> byId = new LinkedHashMap<String, ImageBucket>();
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Skipping rows without a path means every bucket holds at least one path, which
				// BucketAdapter relies on for its cover.
				if (StringUtil.isEmpty(path)) {
					continue;
				}
				String bucketId = cursor.getString(1);
				ImageBucket bucket = byId.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					// The album name comes from its first, newest row.
					bucket.name = cursor.getString(2);
					byId.put(bucketId, bucket);
				}
				bucket.paths.add(path);
			}
		} finally {
			cursor.close();
		}
		buckets.addAll(byId.values());
		bucketAdapter.notifyDataSetChanged();
	}

	private void showBuckets() {
		currentBucket = null;
		TopUtil.updateTitle(mActivity, R.id.top_title, getString(R.string.scr_choose_album));
		imageGv.setVisibility(View.GONE);
		bucketLv.setVisibility(View.VISIBLE);
	}

	private void showBucket(ImageBucket bucket) {
		currentBucket = bucket;
		TopUtil.updateTitle(mActivity, R.id.top_title, bucket.name);
		// Notified before the grid is shown so its count comes from the new album; setSelection(0)
		// then scrolls the reused grid back to the top.
		imageAdapter.notifyDataSetChanged();
		imageGv.setSelection(0);
		bucketLv.setVisibility(View.GONE);
		imageGv.setVisibility(View.VISIBLE);
	}

	private void updateConfirm() {
		topRight.setText(getString(R.string.scr_choose_done, selected.size(), canAddSize));
	}

	/** Back from an album returns to the album list. */
	@Override
	public void onBackPressed() {
		if (currentBucket != null) {
			showBuckets();
		} else {
			super.onBackPressed();
		}
	}

	private Bitmap thumbnail(String path) {
		Bitmap bitmap = thumbCache.get(path);
		// On a miss the file is decoded with BitmapUtil.revitionImageSize and cached; if decoding
		// throws, null is returned and nothing is cached, so the next call tries again.
		if (bitmap == null) {
			try {
				bitmap = BitmapUtil.revitionImageSize(path, 200);
				thumbCache.put(path, bitmap);
			} catch (IOException e) {
				// Not readable as an image: no thumbnail.
			}
		}
		return bitmap;
	}

	private class BucketAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return buckets.size();
		}

		@Override
		public Object getItem(int position) {
			return buckets.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_scr_bucket, null);
			}
			ImageView coverIv = ViewHolder.get(convertView, R.id.iv_cover);
			TextView nameTv = ViewHolder.get(convertView, R.id.tv_bucket_name);
			TextView countTv = ViewHolder.get(convertView, R.id.tv_bucket_count);
			ImageBucket bucket = buckets.get(position);
			// The cover is the album's newest image; a null thumbnail leaves the ImageView empty.
			coverIv.setImageBitmap(thumbnail(bucket.paths.get(0)));
			nameTv.setText(bucket.name);
			countTv.setText(String.valueOf(bucket.paths.size()));
			return convertView;
		}
	}

	private class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero while the album list is shown, so the hidden grid has nothing to draw and never
			// reads currentBucket.
			return currentBucket == null ? 0 : currentBucket.paths.size();
		}

		@Override
		public Object getItem(int position) {
			return currentBucket.paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.item_scr_bucket_image, null);
			}
			ImageView imageIv = ViewHolder.get(convertView, R.id.iv_image);
			ImageView checkIv = ViewHolder.get(convertView, R.id.iv_check);
			String path = currentBucket.paths.get(position);
			imageIv.setImageBitmap(thumbnail(path));
			// The mark is decided by membership in selected, so it stays correct for recycled
			// cells and after switching albums.
			checkIv.setImageResource(selected.contains(path) ? R.drawable.select_on : R.drawable.select_off);
			return convertView;
		}
	}
}
