package com.jalvora.id_770933262200604040.application.navigationmodes.supporting;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views, shown before the adapter's items. Each header fills a row of its
 * own: the adapter given to setAdapter is wrapped, and a header's row holds the header (measured to
 * the row's width) in its first cell and empty, disabled cells of the header's height after it.
 * The adapter's items follow from the next row, so getAdapter().getItem(position) in a click
 * listener gives the adapter's item for an item cell, the header's data for a header and null for
 * an empty cell.
 */
public class HeaderGridView extends GridView {

    private final ArrayList<FixedViewInfo> headerViewInfos = new ArrayList<>();
    private HeaderViewGridAdapter wrapperAdapter;
    private int numColumns = 1;

    public HeaderGridView(Context context) {
        super(context);
    }

    /**
     * Adds a header after the ones already added.
     *
     * @param v            the header view
     * @param data         what getItem returns for the header's position
     * @param isSelectable whether the header can be clicked or selected
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        FixedViewInfo info = new FixedViewInfo();
        info.view = v;
        info.container = new FullWidthLayout(getContext());
        info.container.addView(v);
        info.data = data;
        info.isSelectable = isSelectable;
        headerViewInfos.add(info);
        if (wrapperAdapter != null) {
            wrapperAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes a header added earlier.
     */
    public void removeHeaderView(View v) {
        for (int i = 0; i < headerViewInfos.size(); i++) {
            if (headerViewInfos.get(i).view == v) {
                headerViewInfos.remove(i);
                if (wrapperAdapter != null) {
                    wrapperAdapter.notifyDataSetChanged();
                }
                return;
            }
        }
    }

    public int getHeaderViewCount() {
        return headerViewInfos.size();
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumns = numColumns;
    }

    /**
     * Shows the adapter's items after the headers.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        wrapperAdapter = new HeaderViewGridAdapter(headerViewInfos, adapter);
        super.setAdapter(wrapperAdapter);
    }

    private static class FixedViewInfo {
        View view;
        FrameLayout container;
        Object data;
        boolean isSelectable;
    }

    /**
     * Holds a header and measures it to the width of all the cells of its row (the grid has no
     * horizontal spacing), wider than the cell it sits in.
     */
    private class FullWidthLayout extends FrameLayout {

        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec) * numColumns;
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * Puts the header rows in front of the wrapped adapter's items. Changes of the wrapped
     * adapter are passed on to the grid.
     */
    private class HeaderViewGridAdapter extends BaseAdapter {

        private final ArrayList<FixedViewInfo> headers;
        private final ListAdapter adapter;

        HeaderViewGridAdapter(ArrayList<FixedViewInfo> headers, ListAdapter adapter) {
            this.headers = headers;
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return headers.size() * numColumns + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int count = headers.size() * numColumns;
            if (position < count) {
                return position % numColumns == 0 ? headers.get(position / numColumns).data : null;
            }
            return adapter.getItem(position - count);
        }

        @Override
        public long getItemId(int position) {
            int count = headers.size() * numColumns;
            if (position < count) {
                return -1;
            }
            return adapter.getItemId(position - count);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int count = headers.size() * numColumns;
            if (position < count) {
                View header = headers.get(position / numColumns).container;
                if (position % numColumns == 0) {
                    return header;
                }
                View empty = new View(parent.getContext());
                empty.setMinimumHeight(header.getMeasuredHeight());
                return empty;
            }
            return adapter.getView(position - count, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int count = headers.size() * numColumns;
            if (position < count) {
                // Header rows are never recycled into item cells.
                return IGNORE_ITEM_VIEW_TYPE;
            }
            return adapter.getItemViewType(position - count);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return headers.isEmpty() && adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int count = headers.size() * numColumns;
            if (position < count) {
                return position % numColumns == 0 && headers.get(position / numColumns).isSelectable;
            }
            return adapter.isEnabled(position - count);
        }
    }
}
