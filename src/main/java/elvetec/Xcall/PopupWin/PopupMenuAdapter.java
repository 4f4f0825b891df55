/*
 * Turns two parallel arrays into grid cells, each inflated from popupmenugrid with an image and a
 * caption; the picture array sets the item count, and recycled cells reuse their looked-up views
 * through a holder kept in the view's tag.
 */
package elvetec.Xcall.PopupWin;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import elvetec.Shipian.R;

/**
 * Items of the grid popup menu: picture i with title i. The item id is the picture's drawable id.
 */
public class PopupMenuAdapter extends BaseAdapter {

	private int[] mPictures;
	private String[] mTitles;
	private LayoutInflater inflater;

	public PopupMenuAdapter(Context context, int[] mPictures, String[] mTitles) {
		this.mPictures = mPictures;
		this.mTitles = mTitles;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// mTitles must have at least this many entries, or getItem and getView throw for the extra
		// positions.
		return mPictures.length;
	}

	@Override
	public Object getItem(int position) {
		return mTitles[position];
	}

	@Override
	public long getItemId(int position) {
		return mPictures[position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.popupmenugrid, parent, false);
			holder = new GridHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.grid_img);
			holder.tv = (TextView) convertView.findViewById(R.id.grid_tv);
			// Storing the holder lets a recycled cell skip the findViewById lookups in the else
			// branch.
			convertView.setTag(holder);
		} else {
			holder = (GridHolder) convertView.getTag();
		}
		holder.img.setImageResource(mPictures[position]);
		holder.tv.setText(mTitles[position]);
		return convertView;
	}

	private static class GridHolder {
		ImageView img;
		TextView tv;
	}
}
