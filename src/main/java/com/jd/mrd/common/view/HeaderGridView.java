/*
 * setAdapter wraps the caller's adapter in HeaderAdapter, which puts numColumns header cells
 * before the wrapped items and shifts every item position by numColumns. setGridNumColumns and
 * addHeaderView must come before setAdapter, because the wrapper builds its cells once from the
 * values set at that time. Data changes in the wrapped adapter reach the grid through the
 * observers forwarded to it.
 */
package com.jd.mrd.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A GridView with a header above its items. The header spans a whole row and takes the
 * positions 0..numColumns-1 (the grid's listeners see these positions); the adapter given to
 * setAdapter sees only its own positions.
 */
public class HeaderGridView extends GridView {

    /**
     * Kept here because the wrapper needs the column count; only setGridNumColumns updates it, so
     * calling setNumColumns directly leaves it at 1.
     */
    private int numColumns = 1;
    private View header;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGridNumColumns(int numColumns) {
        this.numColumns = numColumns;
        setNumColumns(numColumns);
    }

    /**
     * Call before setAdapter.
     */
    public void addHeaderView(View header) {
        // Only stored here: the wrapper that shows it is built in setAdapter, so a header added
        // later is not shown until setAdapter runs again.
        this.header = header;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Without a header the adapter is passed on as it is and positions are not shifted.
        super.setAdapter(header == null ? adapter : new HeaderAdapter(adapter));
    }

    /**
     * Position 0 holds the header, measured to the grid's full width; the other header positions
     * are empty views as tall as the header, so the next row starts below it.
     */
    private class HeaderAdapter extends BaseAdapter {

        private final ListAdapter adapter;
        /**
         * Built once per wrapper: index 0 is the full-width header row and the rest are spacers.
         */
        private final View[] headerCells;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            // E.g. with 3 columns, positions 0, 1 and 2 are header cells and adapter item 0 is at
            // position 3.
            headerCells = new View[numColumns];
            FrameLayout fullRow = new FrameLayout(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Measures the header to the grid's content width instead of one column's
                    // width, so it spans the whole row from the first cell's slot over the empty
                    // spacers.
                    int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                            - HeaderGridView.this.getPaddingRight();
                    super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
                }
            };
            fullRow.addView(header);
            headerCells[0] = fullRow;
            for (int i = 1; i < numColumns; i++) {
                headerCells[i] = new View(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // Zero width, and the height cell 0 reached when measured, so the row
                        // keeps the header's height.
                        setMeasuredDimension(0, headerCells[0].getMeasuredHeight());
                    }
                };
            }
        }

        @Override
        public int getCount() {
            // Header cells plus items; e.g. 3 columns and 10 items give 13.
            return numColumns + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            // Listeners receive grid positions: item p of the grid is p - numColumns in the
            // wrapped adapter, and header positions yield null.
            return position < numColumns ? null : adapter.getItem(position - numColumns);
        }

        @Override
        public long getItemId(int position) {
            // -1 marks header cells, which have no id in the wrapped adapter.
            return position < numColumns ? -1 : adapter.getItemId(position - numColumns);
        }

        @Override
        public int getViewTypeCount() {
            // Header cells need no view type of their own because they use IGNORE_ITEM_VIEW_TYPE
            // below.
            return adapter.getViewTypeCount();
        }

        @Override
        public int getItemViewType(int position) {
            // IGNORE_ITEM_VIEW_TYPE keeps header cells out of view recycling, so they are never
            // passed to the wrapped adapter as convertView.
            return position < numColumns ? IGNORE_ITEM_VIEW_TYPE : adapter.getItemViewType(position - numColumns);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The same header cell views are returned every time.
            return position < numColumns ? headerCells[position]
                    : adapter.getView(position - numColumns, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Forwarding lets notifyDataSetChanged on the wrapped adapter refresh the grid; the
            // wrapper keeps no observers of its own.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
