package com.jalvora.id_770933262200604040.application.navigationmodes.supporting;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * A GridView with header views, shown before the adapter's items. The adapter given to setAdapter
 * is wrapped: positions 0..getHeaderViewCount()-1 are the headers (each in one cell), the rest are
 * the adapter's items, so getAdapter().getItem(position) in a click listener gives the adapter's
 * item for an item cell and the header's data for a header.
 */
public class HeaderGridView extends GridView {

    private final ArrayList<FixedViewInfo> headerViewInfos = new ArrayList<>();
    private HeaderViewGridAdapter wrapperAdapter;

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
        Object data;
        boolean isSelectable;
    }

    /**
     * Puts the header views in front of the wrapped adapter's items. Changes of the wrapped
     * adapter are passed on to the grid.
     */
    private static class HeaderViewGridAdapter extends BaseAdapter {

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
            return headers.size() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            int count = headers.size();
            if (position < count) {
                return headers.get(position).data;
            }
            return adapter.getItem(position - count);
        }

        @Override
        public long getItemId(int position) {
            int count = headers.size();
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
            int count = headers.size();
            if (position < count) {
                return headers.get(position).view;
            }
            return adapter.getView(position - count, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            int count = headers.size();
            if (position < count) {
                // Header views are never recycled into item cells.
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
            for (FixedViewInfo info : headers) {
                if (!info.isSelectable) {
                    return false;
                }
            }
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            int count = headers.size();
            if (position < count) {
                return headers.get(position).isSelectable;
            }
            return adapter.isEnabled(position - count);
        }
    }
}
