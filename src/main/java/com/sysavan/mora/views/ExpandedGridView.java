/*
 * GridView that sets its own layout height to fit every item whenever the item count changes,
 * taking rows of three items. This way it can sit inside scrolling content without scrolling
 * itself.
 */
package com.sysavan.mora.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandedGridView extends GridView {

	private int old_count = 0;
	private ViewGroup.LayoutParams params;

	public ExpandedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The height is recomputed only when the count changes, so a new layout does not trigger
		// this again.
		if (getCount() != old_count) {
			old_count = getCount();
			params = getLayoutParams();
			int height = 0;
			if (old_count > 0) {
				// The first child's measured height is taken as the height of every row. Example:
				// 7 items at 100 px make 3 rows, so the height is 3 × 100 + 70 = 370.
				height = getChildAt(0).getMeasuredHeight();
			}
			// Grow to fit all rows of three columns
			params.height = (getCount() / 3 + (getCount() % 3 != 0 ? 1 : 0))
					* height + 70;
			// Setting the layout parameters asks for a new layout with the new height.
			setLayoutParams(params);
		}

		super.onDraw(canvas);
	}

}
