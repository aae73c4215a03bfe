/*
 * An AdapterView that builds every child at once when the adapter is set. Each child is measured
 * at its natural width, with its height capped by this view's height, and the children are placed
 * side by side from the left edge. It keeps no selection and recycles nothing; a new adapter
 * replaces all children.
 */
package org.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Lays its adapter's views out left to right; a tap on one goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		removeAllViewsInLayout();
		// Each child is made without a convertView, so the adapter creates a fresh view for every
		// position.
		for (int i = 0; i < adapter.getCount(); i++) {
			// Copied to a final local so each click listener keeps its own position.
			final int position = i;
			View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, getAdapter().getItemId(position));
				}
			});
			addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
		}
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// AT_MOST with this view's height lets a child be shorter than the view but not taller.
		int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.UNSPECIFIED, childHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}
}
