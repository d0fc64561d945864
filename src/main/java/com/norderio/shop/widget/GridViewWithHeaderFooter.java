package com.norderio.shop.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with a header that spans the full width above the cells. The header takes the first
 * row's slots of the grid; its item-click listener counts only the adapter's own items.
 */
public class GridViewWithHeaderFooter extends GridView {

    private FrameLayout mHeaderContainer;
    /** The column count as last set; the header takes as many slots. */
    private int mNumColumns = 1;

    public GridViewWithHeaderFooter(Context context) {
        super(context);
    }

    /**
     * Sets the header; call it before setAdapter. data and isSelectable follow ListView's
     * signature, but the header is never an item: it reaches no item-click listener and its own
     * views handle their clicks.
     */
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        mHeaderContainer = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int width = GridViewWithHeaderFooter.this.getMeasuredWidth()
                        - GridViewWithHeaderFooter.this.getPaddingLeft()
                        - GridViewWithHeaderFooter.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }

            @Override
            protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
                // The grid places the header as a cell of the first column, centred by the
                // grid's gravity; it belongs at the grid's left padding.
                offsetLeftAndRight(GridViewWithHeaderFooter.this.getPaddingLeft() - getLeft());
                super.onLayout(changed, left, top, right, bottom);
            }
        };
        mHeaderContainer.addView(v);
    }

    @Override
    public void setNumColumns(int numColumns) {
        mNumColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(mHeaderContainer == null ? adapter : new HeaderAdapter(adapter));
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int first = getHeaderSlots();
                if (position >= first) {
                    listener.onItemClick(parent, view, position - first, id);
                }
            }
        });
    }

    private int getHeaderSlots() {
        return mHeaderContainer == null ? 0 : mNumColumns;
    }

    /**
     * Puts the header in the first row's slots ahead of the wrapped adapter's items: the first
     * slot shows the header, the others are invisible placeholders of the header's height, so the
     * grid's next row starts below it.
     */
    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter mAdapter;

        HeaderAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public int getCount() {
            return mNumColumns + mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < mNumColumns ? null : mAdapter.getItem(position - mNumColumns);
        }

        @Override
        public long getItemId(int position) {
            return position < mNumColumns ? -1 : mAdapter.getItemId(position - mNumColumns);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= mNumColumns && mAdapter.isEnabled(position - mNumColumns);
        }

        /**
         * The header and the placeholders get the two types after the wrapped adapter's own.
         */
        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount() + 2;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return mAdapter.getViewTypeCount();
            }
            if (position < mNumColumns) {
                return mAdapter.getViewTypeCount() + 1;
            }
            return mAdapter.getItemViewType(position - mNumColumns);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return mHeaderContainer;
            }
            if (position < mNumColumns) {
                if (convertView == null) {
                    convertView = new View(getContext()) {
                        @Override
                        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                                    mHeaderContainer.getMeasuredHeight());
                        }
                    };
                    convertView.setVisibility(INVISIBLE);
                }
                return convertView;
            }
            return mAdapter.getView(position - mNumColumns, convertView, parent);
        }

        /**
         * The grid observes the wrapped adapter, so its changes reach the grid directly.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }
    }
}
