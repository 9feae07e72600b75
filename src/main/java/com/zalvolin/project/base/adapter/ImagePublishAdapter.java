/*
 * Shows the images picked for a share in a grid and adds one "add" cell when there is room for
 * more. The list reference is kept, so changes the caller makes to it show up after the grid's
 * data is refreshed. getCount and getItem treat the position just past the last image as the add
 * cell. getView draws the system add icon there and a scaled-down image of the file at every other
 * position.
 */
package com.zalvolin.project.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalvolin.android.tools.BitmapUtil;
import com.zalvolin.android.tools.ViewHolder;
import com.zalvolin.project.base.R;
import com.zalvolin.project.base.entity.ImageItem;

import java.io.IOException;
import java.util.List;

/**
 * Grid of the images chosen for a share. While fewer than 5 are chosen, an "add" cell follows the
 * last image (at index == size).
 */
public class ImagePublishAdapter extends BaseAdapter {
	private static final int MAX_SIZE = 5;
	private Context mContext;
	private List<ImageItem> mDataList;

	public ImagePublishAdapter(Context context, List<ImageItem> dataList) {
		this.mContext = context;
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		// For example, 3 images give 4 cells, the fourth being the add cell. 5 images give exactly
		// 5 cells, and no add cell.
		return mDataList.size() < MAX_SIZE ? mDataList.size() + 1 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item, so it returns null.
		return position < mDataList.size() ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A new row is inflated only when no recycled row is handed in. Otherwise the recycled
			// row's image is overwritten below.
			convertView = View.inflate(mContext, R.layout.item_publish_image, null);
		}
		ImageView imageIv = ViewHolder.get(convertView, R.id.item_grid_image);
		// This index only exists while fewer than MAX_SIZE images are chosen, because getCount
		// adds the extra cell only then.
		if (position == mDataList.size()) {
			imageIv.setImageResource(android.R.drawable.ic_menu_add);
		} else {
			try {
				// The image is decoded from its sourcePath through BitmapUtil.revitionImageSize
				// with the argument 200, not loaded at full size.
				imageIv.setImageBitmap(BitmapUtil.revitionImageSize(mDataList.get(position).sourcePath, 200));
			} catch (IOException e) {
				// If the file can't be read, the cell is cleared so a recycled row does not keep
				// the previous image.
				imageIv.setImageBitmap(null);
			}
		}
		return convertView;
	}
}
