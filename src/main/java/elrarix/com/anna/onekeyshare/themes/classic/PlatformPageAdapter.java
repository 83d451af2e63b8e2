/*
 * Base adapter for the share picker grid. It serves the combined list from
 * OnekeyShareThemeImpl.getPlatformList and builds one cell per entry. Subclasses decide only
 * getColumnCount, which PlatformPage reads to size the grid. Each cell sends its entry back to
 * PlatformPage.onItemClick when clicked.
 */
package elrarix.com.anna.onekeyshare.themes.classic;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import elrarix.com.anna.onekeyshare.CustomerLogo;

import java.util.ArrayList;

/**
 * 平台选择页的格子：图标（自定义图标才有）加名字，点击交给 PlatformPage
 */
public abstract class PlatformPageAdapter extends BaseAdapter {
	private final PlatformPage page;
	private final ArrayList<Object> platformList;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platformList) {
		this.page = page;
		this.platformList = platformList;
	}

	/**
	 * 每行几格
	 */
	protected abstract int getColumnCount();

	@Override
	public int getCount() {
		return platformList.size();
	}

	@Override
	public Object getItem(int position) {
		return platformList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Context context = page.getActivity();
		final Object item = platformList.get(position);
		// Sizes are given in dp and converted with the display density: at density 2.0 the padding
		// is 20 px and the icon 96 px.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				context.getResources().getDisplayMetrics());
		int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
				context.getResources().getDisplayMetrics());

		// A new cell is built on every call, and convertView is never reused.
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(LinearLayout.VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.setPadding(padding, padding, padding, padding);

		ImageView icon = new ImageView(context);
		TextView name = new TextView(context);
		name.setGravity(Gravity.CENTER);
		if (item instanceof CustomerLogo) {
			CustomerLogo logo = (CustomerLogo) item;
			icon.setImageBitmap(logo.logo);
			name.setText(logo.label);
		} else if (item instanceof Platform) {
			name.setText(((Platform) item).getName());
		}
		// The icon slot is added even for a Platform entry, which sets no image, so every cell
		// keeps the same 48dp space above its name.
		cell.addView(icon, new LinearLayout.LayoutParams(iconSize, iconSize));
		cell.addView(name, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// item is final, so the listener reports the entry at this position.
		cell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				page.onItemClick(item, v);
			}
		});
		return cell;
	}
}
