package se.calnefen.quizkey.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView with a dark drop shadow, for titles, scores and times.
 */
public class ShadowTextView extends TextView {

	public ShadowTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setShadowLayer(2, 2, 2, Color.BLACK);
	}
}
