/*
 * Draws 27 index letters in equal slots down the view. While a finger is down, it maps the touch
 * height to a letter, shows that letter in the overlay and scrolls the list to the letter's first
 * row from alphaIndexer. init must run before any touch. setListView and setListPosition must run
 * before a touch reaches a letter that is in the map.
 */
package com.jd.mrd.delivery.view;

import java.util.HashMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mrd.delivery.R;
import com.jd.mrd.delivery.entity.ListPosition;

/**
 * 联系人列表右侧的字母索引条: 按住某个字母, 列表跳到该字母的第一行, 并在中间显示这个字母。
 */
public class QuickAlphabeticBar extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView overlay;
	private ListView listView;
	private HashMap<String, Integer> alphaIndexer;
	private ListPosition listPosition;
	/**
	 * Touches use this value when it is above 0, else getHeight. onDraw always spreads the letters
	 * over getHeight, so a different value here shifts which letter a touch picks.
	 */
	private int height;

	public QuickAlphabeticBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.parseColor("#666666"));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** 找到根布局中显示当前字母的 R.id.fast_position */
	public void init(View root) {
		overlay = (TextView) root.findViewById(R.id.fast_position);
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	/** 字母 -> 该字母第一行在适配器中的位置 */
	public void setAlphaIndexer(HashMap<String, Integer> alphaIndexer) {
		this.alphaIndexer = alphaIndexer;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setListPosition(ListPosition listPosition) {
		this.listPosition = listPosition;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int h = height > 0 ? height : getHeight();
		// Example: h 540 and y 100 give 100*27/540 = 5, which is E. Dragging above the bar, or
		// below it (y 600 gives 30), clamps to # or Z.
		int idx = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() * LETTERS.length / h)));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			overlay.setText(LETTERS[idx]);
			overlay.setVisibility(View.VISIBLE);
			Integer position = alphaIndexer == null ? null : alphaIndexer.get(LETTERS[idx]);
			if (position != null) {
				listView.setSelection(position);
				listPosition.setPosition(position);
				listPosition.setLvChildTop(0);
			}
			break;
		// Up, cancel and any other action hide the overlay.
		default:
			overlay.setVisibility(View.GONE);
			break;
		}
		// Always consumed, so the view keeps getting the move and up events of the same gesture.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float slot = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			// Subtracting half of ascent plus descent centres each glyph on its slot's middle.
			// With height 540, each slot is 20 px and # is centred at 10.
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * (i + 0.5f) - (paint.ascent() + paint.descent()) / 2, paint);
		}
	}
}
