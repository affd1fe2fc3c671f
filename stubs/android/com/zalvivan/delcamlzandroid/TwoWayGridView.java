package com.zalvivan.delcamlzandroid;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;

/**
 * Stand-in for the third-party TwoWayGridView (not served by any registry): a horizontal grid of
 * numRows rows, filled column by column. Each column is the width divided by numColumns, and each
 * row is rowHeight high. A tap on a cell goes to the item click listener.
 */
public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

	private ListAdapter adapter;
	private int numRows = 1;
	private int numColumns = 1;
	private int rowHeight = 0;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillFromAdapter();
		}
	};

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNumRows(int argNumRows) {
		numRows = Math.max(1, argNumRows);
		requestLayout();
	}

	public void setNumColumns(int argNumColumns) {
		numColumns = Math.max(1, argNumColumns);
		requestLayout();
	}

	public void setRowHeight(int argRowHeight) {
		rowHeight = argRowHeight;
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter argAdapter) {
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = argAdapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		fillFromAdapter();
	}

	private void fillFromAdapter() {
		removeAllViewsInLayout();
		int count = (adapter == null) ? 0 : adapter.getCount();
		for (int position = 0; position < count; position++) {
			final int cellPosition = position;
			final View cell = adapter.getView(position, null, this);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(cell, cellPosition, adapter.getItemId(cellPosition));
				}
			});
			addViewInLayout(cell, -1, generateDefaultLayoutParams(), true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	private int cellWidth(int width) {
		return width / numColumns;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(cellWidth(width), MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(rowHeight, MeasureSpec.EXACTLY);
		for (int index = 0; index < getChildCount(); index++) {
			getChildAt(index).measure(childWidthSpec, childHeightSpec);
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int cellWidth = cellWidth(right - left);
		for (int index = 0; index < getChildCount(); index++) {
			int column = index / numRows;
			int row = index % numRows;
			int cellLeft = column * cellWidth;
			int cellTop = row * rowHeight;
			getChildAt(index).layout(cellLeft, cellTop, cellLeft + cellWidth, cellTop + rowHeight);
		}
	}
}
