/*
 * A View that draws a background ring, a progress arc over it and, in stroke style, the percentage
 * in its centre. Colours, sizes, max, text visibility and style come from layout attributes in the
 * three-argument constructor, with defaults. setProgress may be called off the UI thread and asks
 * for a redraw through postInvalidate, and onDraw reads the shared fields.
 */
package info.solravo.uploadfiledemo.http;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obsalia.ylyk.R;

/**
 * A ring that fills with progress, with the percentage in its middle; styled by the attrs of
 * R.styleable.RoundProgressBar (style 0 draws a stroke, 1 a filled sector).
 */
public class RoundProgressBar extends View {
	private static final int STROKE = 0;
	private static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Any attribute missing from the layout gets the default given here: light grey ring,
		// green arc and text, text size 15, ring width 5, max 100, text shown, stroke style.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Both axes of the centre come from the width, so the ring fits a view whose height is at
		// least its width.
		float centre = getWidth() / 2f;
		// The radius is inset by half the stroke so that the stroke stays inside the view: a width
		// of 100 with roundWidth 5 gives centre 50 and radius 47.5, so the outer edge reaches 50.
		float radius = centre - roundWidth / 2;
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		// Integer percentage, truncated: progress 37 of max 80 gives 46; a max of zero or below
		// shows 0 instead of dividing by it.
		int percent = max > 0 ? (int) (100f * progress / max) : 0;
		if (textIsDisplayable && style == STROKE) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			// The text is centred horizontally by its measured width, and its baseline is set half
			// the text size below the centre to place it roughly in the middle vertically.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}

		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundProgressColor);
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		// The arc starts at 0 degrees, the three o'clock position, and sweeps clockwise: progress
		// 25 of 100 gives 90 degrees.
		float sweep = max > 0 ? 360f * progress / max : 0;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, 0, sweep, true, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawArc(oval, 0, sweep, false, paint);
		}
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	/** May be called from a worker thread (the upload's progress thread). */
	public synchronized void setProgress(int progress) {
		// Values above max are capped at max; postInvalidate queues the redraw on the UI thread,
		// so the caller may be a worker thread.
		this.progress = Math.min(progress, max);
		postInvalidate();
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public void setCricleProgressColor(int color) {
		this.roundProgressColor = color;
	}
}
