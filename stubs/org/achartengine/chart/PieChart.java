/*
 * Replacement for the AChartEngine chart library: a pie, one slice per value in the share of the
 * total, coloured by the series renderer of the same index, each named beside its slice.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

/**
 * Unlike AChartEngine's pie, no legend is drawn.
 */
public class PieChart extends AbstractChart {
	private final CategorySeries mDataset;
	private final DefaultRenderer mRenderer;

	public PieChart(CategorySeries dataset, DefaultRenderer renderer) {
		mDataset = dataset;
		mRenderer = renderer;
	}

	@Override
	public void draw(Canvas canvas, int x, int y, int width, int height, Paint paint) {
		DefaultRenderer r = mRenderer;
		beginDraw(canvas, r, x, y, width, height, paint);
		float left = x + r.iMargins[1];
		float top = y + r.iMargins[0];
		float right = x + width - r.iMargins[3];
		float bottom = y + height - r.iMargins[2];

		if (r.iShowText && r.iChartTitle != null && r.iChartTitle.length() > 0) {
			paint.setTextSize(r.iChartTitleTextSize);
			paint.setColor(r.iTitleColor);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(r.iChartTitle, (left + right) / 2, top + r.iChartTitleTextSize, paint);
			top += r.iChartTitleTextSize * 1.5f;
		}

		int count = mDataset.getItemCount();
		double total = 0;
		for (int i = 0; i < count; i++) {
			total += mDataset.iValues.get(i);
		}
		if (count == 0 || total <= 0 || right <= left || bottom <= top) {
			canvas.restore();
			return;
		}

		boolean showLabels = r.iShowText && r.iShowLabels;
		String[] labels = new String[count];
		float labelWidth = 0;
		paint.setTextSize(r.iLabelsTextSize);
		for (int i = 0; i < count; i++) {
			labels[i] = mDataset.iCategories.get(i);
			SimpleSeriesRenderer sr = rendererAt(r, i);
			if (r.iDisplayValues && sr != null && sr.iChartValuesFormat != null) {
				labels[i] += " " + sr.iChartValuesFormat.format(mDataset.iValues.get(i));
			}
			labelWidth = Math.max(labelWidth, paint.measureText(labels[i]));
		}

		// The labels stand round the pie, so the pie leaves them room on every side.
		float roomX = showLabels ? labelWidth + r.iLabelGap : 0;
		float roomY = showLabels ? r.iLabelsTextSize + r.iLabelGap : 0;
		// AChartEngine sizes the pie as a fixed share of the smaller side. Here the pie leaves
		// room for the labels. For a 300 by 200 area, a 60 px widest label, gap 10 and text 10,
		// the radius is min(150-70, 100-20) = 80, with a floor of 200/6.
		float radius = Math.min((right - left) / 2 - roomX, (bottom - top) / 2 - roomY);
		radius = Math.max(radius, Math.min(right - left, bottom - top) / 6);
		float cx = (left + right) / 2;
		float cy = (top + bottom) / 2;
		RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

		float angle = r.iStartAngle;
		float[] middles = new float[count];
		for (int i = 0; i < count; i++) {
			float sweep = (float) (mDataset.iValues.get(i) / total * 360);
			SimpleSeriesRenderer sr = rendererAt(r, i);
			paint.setColor(sr != null ? sr.iColor : 0xFF888888);
			canvas.drawArc(oval, angle, sweep, true, paint);
			middles[i] = angle + sweep / 2;
			angle += sweep;
		}

		if (showLabels) {
			paint.setColor(r.iTitleColor);
			for (int i = 0; i < count; i++) {
				double rad = Math.toRadians(middles[i]);
				float lx = cx + (float) Math.cos(rad) * (radius + r.iLabelGap);
				float ly = cy + (float) Math.sin(rad) * (radius + r.iLabelGap);
				paint.setTextAlign(Math.cos(rad) >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
				// Labels sit one gap out at each slice's middle angle, without the leader lines
				// AChartEngine draws.
				canvas.drawText(labels[i], lx, ly + r.iLabelsTextSize / 3, paint);
			}
		}
		canvas.restore();
	}
}
