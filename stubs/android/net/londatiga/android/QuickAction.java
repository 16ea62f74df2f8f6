/*
 * Stand-in for the QuickAction popup of the QuickAction popup library (net.londatiga.android),
 * which no package registry serves. Written from this app's callers: a PopupWindow beside the
 * anchor with one row (icon and title) per action item; a tap on a row dismisses the popup and
 * reports the row's position.
 */
package net.londatiga.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Popup menu of action items shown below an anchor view.
 */
public class QuickAction {

	/** Animation style the callers pass to setAnimStyle. */
	public static final int ANIM_GROW_FROM_CENTER = 3;

	/**
	 * Receives the position of the tapped item, counted in the order of addActionItem calls.
	 */
	public interface OnActionItemClickListener {
		void onItemClick(int pos);
	}

	private final Context context;
	private final LinearLayout rows;
	private final PopupWindow popup;
	private OnActionItemClickListener listener;

	public QuickAction(Context context) {
		this.context = context;
		rows = new LinearLayout(context);
		rows.setOrientation(LinearLayout.VERTICAL);
		rows.setBackgroundColor(Color.WHITE);
		popup = new PopupWindow(rows, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a touch outside the popup close it.
		popup.setBackgroundDrawable(new ColorDrawable(Color.DKGRAY));
		popup.setOutsideTouchable(true);
	}

	/**
	 * Adds a row with the item's icon and title. Its position is the number of rows before it.
	 */
	public void addActionItem(ActionItem item) {
		final int pos = rows.getChildCount();
		TextView row = new TextView(context);
		row.setText(item.getTitle());
		row.setTextColor(Color.BLACK);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		row.setCompoundDrawablePadding(8);
		row.setPadding(12, 12, 12, 12);
		row.setClickable(true);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
				if (listener != null)
					listener.onItemClick(pos);
			}
		});
		rows.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Shows the popup below the anchor.
	 */
	public void show(View anchor) {
		popup.showAsDropDown(anchor);
	}

	/**
	 * The popup appears without animation; the style is a drawing detail, so it is not used.
	 */
	public void setAnimStyle(int animStyle) {
	}
}
