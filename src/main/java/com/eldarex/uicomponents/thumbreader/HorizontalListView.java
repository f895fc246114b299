/*
 * Keeps one scroll offset in pixels and rebuilds every child on each layout pass. Touches go first
 * to a GestureDetector: a drag adds to the offset, a fling starts a Scroller, and a confirmed tap
 * is matched to a child by its x range. onLayout returns all children to a reuse queue, measures
 * item 0 once to fix the common width, and clamps the offset. It then adds only the items that
 * reach into the visible width, posting further layouts while a fling runs. Any data change or new
 * adapter clears the width so that the next pass measures item 0 again.
 */
package com.eldarex.uicomponents.thumbreader;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays the adapter's views out from left to right, all as wide as the first one, and
 * scrolls them sideways by drag or fling; a tap on a view goes to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	/**
	 * Adapter position of the leftmost child, set on each layout as offset / itemWidth.
	 */
	private int firstPosition = 0;
	/**
	 * Pixels scrolled from the left edge of item 0; drags may push it out of range, and onLayout
	 * clamps it to 0..maxOffset().
	 */
	private int offset = 0;
	/**
	 * Zero means not measured yet, so onLayout measures item 0 before placing anything.
	 */
	private int itemWidth = 0;
	/**
	 * Position to bring to the left edge on the next layout; -1 means none.
	 */
	private int pendingSelection = -1;
	/**
	 * Views from earlier passes, handed back to the adapter one at a time as convertView.
	 */
	private final LinkedList<View> recycled = new LinkedList<View>();
	private final Scroller scroller;
	private final GestureDetector gestures;

	/**
	 * Clearing itemWidth makes the next layout measure item 0 again, since the new data may change
	 * its width.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			itemWidth = 0;
			removeAllViewsInLayout();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is positive when the finger moves left, so the list moves toward later
				// items.
				offset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The negated velocity makes a leftward fling raise the offset; the scroller keeps
				// its x within 0..maxOffset(), and onLayout reads it.
				scroller.fling(offset, 0, (int) -velocityX, 0, 0, maxOffset(), 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Children sit in position order from firstPosition, so child i is adapter
				// position firstPosition + i.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						int position = firstPosition + i;
						performItemClick(child, position, adapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter newAdapter) {
		if (adapter != null)
			adapter.unregisterDataSetObserver(observer);
		adapter = newAdapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		offset = 0;
		recycled.clear();
		observer.onChanged();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		pendingSelection = position;
		requestLayout();
	}

	@Override
	public int getFirstVisiblePosition() {
		return firstPosition;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = gestures.onTouchEvent(ev);
		// Every event reaches both the detector and the children; the event counts as handled if
		// either took it.
		return super.dispatchTouchEvent(ev) || handled;
	}

	private int maxOffset() {
		// For example, 10 items 100 px wide in a 480 px view give 1000 - 480 = 520; content
		// narrower than the view gives 0.
		return Math.max(0, adapter == null ? 0 : adapter.getCount() * itemWidth - getWidth());
	}

	private View obtainView(int position) {
		// poll() gives null when the queue is empty, so the adapter builds a new view.
		View child = adapter.getView(position, recycled.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null)
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(child, -1, params, true);
		// Each child may be as wide and as tall as the list, but no larger.
		child.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		return child;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only a height that is not exact is fitted to item 0's height; the measured view goes
		// into the reuse queue for onLayout.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
			View child = adapter.getView(0, recycled.poll(), this);
			if (child.getLayoutParams() == null)
				child.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			recycled.add(child);
			setMeasuredDimension(getMeasuredWidth(), resolveSize(child.getMeasuredHeight(), heightMeasureSpec));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every child goes back to the queue first, so each pass adds its children from scratch.
		for (int i = 0; i < getChildCount(); i++)
			recycled.add(getChildAt(i));
		removeAllViewsInLayout();
		if (adapter == null || adapter.getCount() == 0)
			return;
		if (itemWidth == 0) {
			View first = obtainView(0);
			// The floor of 1 keeps the division at firstPosition from ever dividing by zero.
			itemWidth = Math.max(1, first.getMeasuredWidth());
			removeViewInLayout(first);
			recycled.add(first);
		}
		if (pendingSelection >= 0) {
			// Selecting position 3 with items 100 px wide sets the offset to 300, which is clamped
			// just below.
			offset = pendingSelection * itemWidth;
			pendingSelection = -1;
		}
		// While a fling runs, its current x replaces any offset a drag has set.
		if (scroller.computeScrollOffset())
			offset = scroller.getCurrX();
		offset = Math.max(0, Math.min(offset, maxOffset()));

		// Offset 250 with width 100 gives position 2 at childLeft 200 - 250 = -50, partly hidden
		// at the left.
		firstPosition = offset / itemWidth;
		for (int position = firstPosition; position < adapter.getCount(); position++) {
			int childLeft = position * itemWidth - offset;
			// Items that start at or past the right edge are not built.
			if (childLeft >= getWidth())
				break;
			View child = obtainView(position);
			child.layout(childLeft, 0, childLeft + itemWidth, child.getMeasuredHeight());
		}
		// Each posted layout moves the fling one step, until the scroller finishes.
		if (!scroller.isFinished())
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
	}
}
