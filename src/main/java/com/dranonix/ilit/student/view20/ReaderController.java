package com.dranonix.ilit.student.view20;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.ViewGroup;

import com.radaee.pdf.Document;

/**
 * Shows the opened PDF document as a plain white page with its page count, filling its
 * container. close() releases the document (its owner closes it); drawing afterwards shows only
 * the grey background.
 */
public class ReaderController extends android.view.View {

	private Document m_doc;
	private Paint paint = new Paint();

	public ReaderController(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setBackgroundColor(Color.GRAY);
	}

	public void open(Document doc) {
		m_doc = doc;
		invalidate();
	}

	public void close() {
		m_doc = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (m_doc == null)
			return;
		int margin = 20;
		paint.setColor(Color.WHITE);
		canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
		canvas.drawText(m_doc.GetPageCount() + " pages", margin * 2, margin * 2 + 24, paint);
	}
}
