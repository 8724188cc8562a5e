package com.garleza.launcher.gridlauncher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView that shows footer views after its items, each on a row of its own, like a ListView
 * footer. The footers are added before the adapter is set; positions of the items are unchanged,
 * so the click listeners keep working on the adapter's positions.
 */
public class GridViewFooter extends GridView {

    private final List<FooterHolder> footerViews = new ArrayList<FooterHolder>();
    private int numColumns = 1;

    public GridViewFooter(Context context) {
        super(context);
    }

    public GridViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addFooterView(View view) {
        footerViews.add(new FooterHolder(getContext(), view));
        ListAdapter adapter = getAdapter();
        if (adapter instanceof FooterAdapter) {
            ((FooterAdapter) adapter).notifyChanged();
        }
    }

    @Override
    public void setNumColumns(int numColumns) {
        this.numColumns = Math.max(1, numColumns);
        super.setNumColumns(numColumns);
        ListAdapter adapter = getAdapter();
        if (adapter instanceof FooterAdapter) {
            ((FooterAdapter) adapter).notifyChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null || footerViews.isEmpty() ? adapter : new FooterAdapter(adapter));
    }

    /** Scrolls smoothly to the last row, footers included. */
    public void tryToScrollToBottomSmoothly() {
        ListAdapter adapter = getAdapter();
        if (adapter != null && adapter.getCount() > 0) {
            smoothScrollToPosition(adapter.getCount() - 1);
        }
    }

    @Override
    public boolean performItemClick(View view, int position, long id) {
        // Clicks on the footer cells are left to the footer views themselves.
        ListAdapter adapter = getAdapter();
        if (adapter instanceof FooterAdapter && position >= ((FooterAdapter) adapter).itemCount()) {
            return false;
        }
        return super.performItemClick(view, position, id);
    }

    /** Wraps the items' adapter: the items, blank cells up to the end of the row, then one row per footer. */
    private class FooterAdapter extends android.widget.BaseAdapter implements WrapperListAdapter {
        private final ListAdapter wrapped;

        FooterAdapter(ListAdapter wrapped) {
            this.wrapped = wrapped;
            wrapped.registerDataSetObserver(new android.database.DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        void notifyChanged() {
            notifyDataSetChanged();
        }

        int itemCount() {
            return wrapped.getCount();
        }

        private int paddedItemCount() {
            int count = wrapped.getCount();
            int rest = count % numColumns;
            return rest == 0 ? count : count + numColumns - rest;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return wrapped;
        }

        @Override
        public int getCount() {
            return paddedItemCount() + footerViews.size() * numColumns;
        }

        @Override
        public Object getItem(int position) {
            return position < wrapped.getCount() ? wrapped.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
        }

        @Override
        public int getViewTypeCount() {
            return wrapped.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < wrapped.getCount() ? wrapped.getItemViewType(position) : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public boolean isEnabled(int position) {
            return position < wrapped.getCount() && wrapped.isEnabled(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < wrapped.getCount()) {
                return wrapped.getView(position, convertView, parent);
            }
            int footerPosition = position - paddedItemCount();
            if (footerPosition >= 0 && footerPosition % numColumns == 0) {
                // The footer spans the whole row: it is as wide as the grid, the other cells of the row are blank.
                return footerViews.get(footerPosition / numColumns);
            }
            View blank = new View(getContext());
            blank.setVisibility(View.INVISIBLE);
            return blank;
        }
    }

    /** Holds a footer in the first cell of its row, drawn across the full width of the grid. */
    private class FooterHolder extends android.widget.FrameLayout {
        FooterHolder(Context context, View footer) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            addView(footer);
            setClipChildren(false);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = GridViewFooter.this.getWidth() - GridViewFooter.this.getPaddingLeft() - GridViewFooter.this.getPaddingRight();
            int spec = MeasureSpec.makeMeasureSpec(Math.max(width, 0), MeasureSpec.EXACTLY);
            View child = getChildAt(0);
            child.measure(spec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Measured wider than its cell, so the grid lays it out across the whole row.
            setMeasuredDimension(Math.max(width, 0), child.getMeasuredHeight());
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            View child = getChildAt(0);
            child.layout(0, 0, child.getMeasuredWidth(), child.getMeasuredHeight());
        }
    }
}
