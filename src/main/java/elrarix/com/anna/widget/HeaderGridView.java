/*
 * Lets a GridView show full-width header rows above its items by wrapping the caller's adapter in
 * HeaderViewGridAdapter. The view and the wrapper share mHeaderViewInfos. The wrapper turns each
 * header into one row of cells, so caller item p appears at grid position headers × columns + p,
 * and listeners and getAdapter see those grid positions. Headers added after setAdapter notify the
 * existing wrapper, and onMeasure keeps the wrapper's column count in step with the grid.
 */
package elrarix.com.anna.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

/**
 * A GridView that can hold header views above its items. Each header takes a whole row: the
 * adapter is wrapped so that a header row holds the header in its first cell, stretched to the
 * grid's full width, and invisible placeholders of the same height in the other cells. Positions
 * seen by listeners and getAdapter() count these header cells.
 */
public class HeaderGridView extends GridView {

    /**
     * One header: the caller's view, the FullWidthFixedViewLayout that wraps it and is what the
     * grid shows, the value getItem returns, and whether the header can be clicked.
     */
    private static class FixedViewInfo {
        View view;
        ViewGroup viewContainer;
        Object data;
        boolean isSelectable;
    }

    /**
     * The wrapper adapter reads this list's size on every position lookup, and entries are only
     * ever added.
     */
    private ArrayList<FixedViewInfo> mHeaderViewInfos = new ArrayList<FixedViewInfo>();
    private HeaderViewGridAdapter mHeaderAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Adds a header row above the items. data is what getItem returns for its position, and
     * isSelectable says whether it can be clicked.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        FrameLayout container = new FullWidthFixedViewLayout(getContext());
        // A header without layout params gets the full width and its own height inside the
        // container.
        ViewGroup.LayoutParams params = v.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        container.addView(v, params);
        info.view = v;
        info.viewContainer = container;
        info.data = data;
        info.isSelectable = isSelectable;
        mHeaderViewInfos.add(info);
        // Without a wrapper yet, the header appears once setAdapter is called.
        if (mHeaderAdapter != null) {
            mHeaderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops observing its adapter before it is dropped, so that adapter's
        // later changes are no longer forwarded.
        if (mHeaderAdapter != null) {
            mHeaderAdapter.release();
            mHeaderAdapter = null;
        }
        // A wrapper is made even for a null adapter when headers exist, so headers can show with
        // no items.
        if (adapter != null || !mHeaderViewInfos.isEmpty()) {
            mHeaderAdapter = new HeaderViewGridAdapter(adapter);
            // getNumColumns may not be final before the first measure; setNumColumns clamps values
            // below 1 to 1.
            mHeaderAdapter.setNumColumns(getNumColumns());
            super.setAdapter(mHeaderAdapter);
        } else {
            super.setAdapter(null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count is known only once the grid has been measured (auto_fit).
        if (mHeaderAdapter != null) {
            // setNumColumns notifies only when the count changes, so a measure pass with an
            // unchanged count does not trigger another refresh.
            mHeaderAdapter.setNumColumns(getNumColumns());
        }
    }

    /**
     * Holds a header and measures it to the grid's inner width instead of one column's width.
     */
    private class FullWidthFixedViewLayout extends FrameLayout {

        public FullWidthFixedViewLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Grid width minus horizontal padding: a 1080 px grid with 16 px padding on each side
            // gives 1048 px, whatever the column width is.
            int targetWidth = HeaderGridView.this.getMeasuredWidth()
                    - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            // Before the grid has a measured width, the incoming spec is kept.
            if (targetWidth > 0) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(targetWidth, MeasureSpec.EXACTLY);
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Fills the cells of a header row after the first. It takes the header's height, so the row
     * is as tall as the header.
     */
    private static class PlaceholderView extends View {
        private final View header;

        public PlaceholderView(Context context, View header) {
            super(context);
            this.header = header;
            setVisibility(INVISIBLE);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width follows the cell and height copies the header. This relies on the header
            // container, in the row's first cell, having been measured before the placeholders.
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), header.getMeasuredHeight());
        }
    }

    /**
     * Puts headers.size() × mNumColumns cells in front of the caller's items. With 2 columns and
     * one header, positions 0 and 1 form the header row (header, placeholder), and caller item 0
     * sits at position 2.
     */
    private class HeaderViewGridAdapter extends BaseAdapter implements WrapperListAdapter {
        private final ListAdapter mAdapter;
        private int mNumColumns = 1;
        /**
         * Forwards the caller adapter's change and invalidation events, so the grid refreshes
         * through the wrapper.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        HeaderViewGridAdapter(ListAdapter adapter) {
            mAdapter = adapter;
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(mObserver);
            }
        }

        void release() {
            if (mAdapter != null) {
                mAdapter.unregisterDataSetObserver(mObserver);
            }
        }

        void setNumColumns(int numColumns) {
            // Values below 1 become 1, so the division and modulo below never see 0.
            if (numColumns < 1) {
                numColumns = 1;
            }
            if (mNumColumns != numColumns) {
                mNumColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        private int getHeaderCellCount() {
            return mHeaderViewInfos.size() * mNumColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public int getCount() {
            return getHeaderCellCount() + (mAdapter == null ? 0 : mAdapter.getCount());
        }

        @Override
        public boolean isEmpty() {
            return (mAdapter == null || mAdapter.isEmpty()) && mHeaderViewInfos.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Any header makes this false, because placeholder cells are never enabled.
            return mHeaderViewInfos.isEmpty() && (mAdapter == null || mAdapter.areAllItemsEnabled());
        }

        @Override
        public boolean isEnabled(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Only a header's first cell can be enabled, and only if the header was added as
                // selectable. With 3 columns, position 3 is header 1's cell and position 4 is its
                // placeholder.
                return position % mNumColumns == 0
                        && mHeaderViewInfos.get(position / mNumColumns).isSelectable;
            }
            return mAdapter != null && mAdapter.isEnabled(position - headerCells);
        }

        @Override
        public Object getItem(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Placeholder cells return null, and the header cell returns the data passed to
                // addHeaderView.
                if (position % mNumColumns == 0) {
                    return mHeaderViewInfos.get(position / mNumColumns).data;
                }
                return null;
            }
            return mAdapter == null ? null : mAdapter.getItem(position - headerCells);
        }

        @Override
        public long getItemId(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells || mAdapter == null) {
                return -1;
            }
            return mAdapter.getItemId(position - headerCells);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter != null && mAdapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Each header row returns the same stored container every time; only placeholders
                // are created anew.
                ViewGroup header = mHeaderViewInfos.get(position / mNumColumns).viewContainer;
                if (position % mNumColumns == 0) {
                    return header;
                }
                return new PlaceholderView(parent.getContext(), header);
            }
            // Past the header cells mAdapter is non-null, because getCount counts its items only
            // when it exists.
            return mAdapter.getView(position - headerCells, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int headerCells = getHeaderCellCount();
            if (position < headerCells) {
                // Header cells are never handed back as convertView.
                return AdapterView.ITEM_VIEW_TYPE_IGNORE;
            }
            return mAdapter == null ? 0 : mAdapter.getItemViewType(position - headerCells);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells use ITEM_VIEW_TYPE_IGNORE and add no type of their own, so the caller's
            // count stands; it is 1 when there is no caller adapter.
            return mAdapter == null ? 1 : mAdapter.getViewTypeCount();
        }
    }
}
