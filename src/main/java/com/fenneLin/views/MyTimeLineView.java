/*
 * Draws a one-row timeline: a row of icons (cloud, a line segment, a start marker, a second
 * segment, a finish marker and a stretched arrow) and, below it, a fixed left label, the start and
 * end dates under the two markers, and a right-aligned duration label. setDateRange formats the
 * dates, derives the day count and duration text, then asks for layout and redraw. onDraw reads
 * those fields together with the text size and colour read from styled attributes in the
 * two-argument constructor. When the parent does not fix the height, onMeasure uses computeHeight
 * so the icon row, a gap and one line of text fit.
 */
package com.fenneLin.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;

import com.fenneLin.utils.DisplayUtils;
import com.person.reader.R;

import java.util.Date;

public class MyTimeLineView extends View {
    private int color;
    private Paint paint;
    /**
     * -1 marks a range with no end; onDraw checks it to choose between drawing durationText whole
     * and drawing it in pieces with a highlighted number.
     */
    private long days = -1;
    private String startDate;
    private String endDate;
    /**
     * Set by setDateRange; onDraw draws it whole only while days is not positive.
     */
    private String durationText;
    private
    float textSize;

    /**
     * Used for the end date and the day number; stays 0 until setHighlightColor is called.
     */
    private int highlightColor;
    private Drawable cloudDrawable;
    private Drawable lineDrawable;
    private Drawable startDrawable;
    private Drawable finishDrawable;
    private Drawable arrowDrawable;

    public MyTimeLineView(Context context) {
        super(context);
    }

    public MyTimeLineView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyTimeLineView);

        // Attributes are read by index within the MyTimeLineView styleable: index 1 gives the text
        // size (13dp in pixels if absent) and index 0 the text colour (opaque 0xff4c4c4c if
        // absent).
        textSize = a.getDimension(1, DisplayUtils.dip2px(context, 13.0f));
        color = a.getColor(0,0xff4c4c4c);

        a.recycle();

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextSize(textSize);

        // Each drawable is loaded once here; onDraw only moves it with setBounds before each draw.
        cloudDrawable = context.getResources().getDrawable(R.drawable.yuntime);
        lineDrawable = context.getResources().getDrawable(R.drawable.timeline_line);
        startDrawable = context.getResources().getDrawable(R.drawable.timeline_start);
        finishDrawable = context.getResources().getDrawable(R.drawable.timeline_finish);
        arrowDrawable = context.getResources().getDrawable(R.drawable.timeline_arrow);
    }

    private int computeHeight()
    {
        // Sum of 4dp, cloud height, 4dp and text size, truncated to int, then another 4dp; e.g. at
        // density 1 with a 20px cloud and 13px text: 4+20+4+13 = 41, plus 4 gives 45. This follows
        // the baseline in onDraw, which uses the arrow's height where this uses the cloud's.
        return (int)( 0
                + DisplayUtils.dip2px(getContext(),4.0f)
                +cloudDrawable.getIntrinsicHeight()
                +DisplayUtils.dip2px(getContext(),4.0f)
                +textSize)
                +DisplayUtils.dip2px(getContext(),4.0f);
    }

    /**
     * Both arguments are epoch milliseconds; an endDate of 0 or less means the range has no end
     * yet.
     */
    public void setDateRange(long startDate, long endDate)
    {
        this.startDate = DateFormat.format("yyyy-MM-dd", new Date(startDate)).toString();
        // Reset first so the no-end branch leaves days at -1.
        days = -1;
        if (endDate > 0)
        {
            this.endDate = DateFormat.format("yyyy-MM-dd", new Date(endDate)).toString();
            // The count includes both ends: whole days of difference plus one, e.g. 3.5 days apart
            // gives 302400000 / 86400000 = 3, so days = 4.
            days = endDate - startDate;
            if (days / (24 * 60 * 60 * 1000) > 0)
            {
                days /= (24 * 60 * 60 * 1000);
                days += 1;
            }
            else
            {
                // Less than one whole day, or end before start: 1 if both format to the same date,
                // otherwise 2.
                days = 1;
                if (!this.startDate.equalsIgnoreCase(this.endDate))
                    days +=1;
            }
            durationText = "(历时"+days+"天)";
        }
        else
        {
            // No end date is drawn, and days stays -1, so onDraw shows this label whole.
            this.endDate = "";
            durationText = "(未读完)";
        }
        // Starts a new measure and draw pass so the new labels appear.
        requestLayout();
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int padding = DisplayUtils.dip2px(getContext(),2.0f);
        int topMargin = DisplayUtils.dip2px(getContext(),4.0f);

        // Segment width is the width left after two cloud widths, both markers and 2dp + 6dp,
        // split three ways; e.g. width 300, 20px cloud, 10px markers, density 1:
        // (300-40-10-10-2-6)/3 = 77. Only two segments are drawn; the arrow takes what remains,
        // roughly one segment plus a cloud width plus 4dp.
        int lineWidth = (getWidth()-cloudDrawable.getIntrinsicWidth()*2-startDrawable.getIntrinsicWidth()-finishDrawable.getIntrinsicWidth()-DisplayUtils.dip2px(getContext(),2.0f)-DisplayUtils.dip2px(getContext(),6.0f))/3;

        // Every icon shares the top edge topMargin and uses its intrinsic size; the cloud starts
        // 2dp in.
        cloudDrawable.setBounds(padding,topMargin,padding+cloudDrawable.getIntrinsicWidth(),topMargin+cloudDrawable.getIntrinsicHeight());
        cloudDrawable.draw(canvas);

        // left is a running x cursor, advanced by each piece's width so the pieces touch.
        int left = padding+cloudDrawable.getIntrinsicWidth();
        lineDrawable.setBounds(left,topMargin,left+lineWidth,topMargin+lineDrawable.getIntrinsicHeight());
        lineDrawable.draw(canvas);

        left += lineWidth;
        startDrawable.setBounds(left,topMargin,left+startDrawable.getIntrinsicWidth(),topMargin+startDrawable.getIntrinsicHeight());
        startDrawable.draw(canvas);

        left += startDrawable.getIntrinsicWidth();
        // The same lineDrawable is drawn twice; its bounds are reset before each draw.
        lineDrawable.setBounds(left,topMargin,left+lineWidth,topMargin+lineDrawable.getIntrinsicHeight());
        lineDrawable.draw(canvas);

        left += lineWidth;
        finishDrawable.setBounds(left,topMargin,left+finishDrawable.getIntrinsicWidth(),topMargin+finishDrawable.getIntrinsicHeight());
        finishDrawable.draw(canvas);

        left += finishDrawable.getIntrinsicWidth();
        // The arrow is stretched from the cursor to 2dp short of the right edge.
        arrowDrawable.setBounds(left,topMargin,getWidth()-DisplayUtils.dip2px(getContext(),2.0f),topMargin+arrowDrawable.getIntrinsicHeight());
        arrowDrawable.draw(canvas);

        // Baseline sits 4dp below the arrow plus one text size, since drawText places text above
        // its baseline.
        int baseLine = (int)(topMargin+arrowDrawable.getIntrinsicHeight()+DisplayUtils.dip2px(getContext(),4.0f)+textSize);

        int textPadding;
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText("时间轴",0, baseLine, paint);

        paint.setTextAlign(Paint.Align.CENTER);

        // x of the start marker's centre: padding, cloud, one segment and half the marker width.
        textPadding = padding + cloudDrawable.getIntrinsicWidth()+lineWidth+startDrawable.getIntrinsicWidth()/2+0;
        canvas.drawText(startDate, textPadding, baseLine, paint);

        // Bold and colour are changed on the shared paint and restored afterwards, because later
        // text uses the same paint.
        paint.setFakeBoldText(true);
        paint.setColor(highlightColor);
        // Moves by one segment plus the finish width; this lands on the finish marker's centre
        // when the start and finish icons are equally wide.
        textPadding += (lineWidth+finishDrawable.getIntrinsicWidth());
        canvas.drawText(endDate, textPadding, baseLine, paint);
       
        paint.setFakeBoldText(false);
        paint.setColor(color);
        paint.setTextAlign(Paint.Align.RIGHT);
        // Right-aligned pieces are drawn from right to left: x starts 2dp inside the right edge
        // and moves left by each measured piece.
        int x = getWidth() - DisplayUtils.dip2px(getContext(),2.0f);
        // Non-positive days draws the stored label whole; otherwise the label is rebuilt in three
        // pieces so only the number is bold and highlighted, e.g. days = 12 draws the closing
        // text, moves left, draws "12" bold, moves left by its bold width, then draws the opening
        // text.
        if (days <= 0) {
            canvas.drawText(durationText, x, baseLine, paint);
        } else {
            canvas.drawText("天)", x, baseLine, paint);
            // Measured before bold is switched on, matching how it was drawn.
            x = (int) (x - paint.measureText("天)"));
            paint.setFakeBoldText(true);
            paint.setColor(highlightColor);

            canvas.drawText(days + "", x, baseLine, paint);
            // Measured while bold is on, so the gap matches the drawn number.
            x = (int) (x - paint.measureText(days + ""));
            paint.setFakeBoldText(false);
            paint.setColor(color);
            canvas.drawText("(历时", x, baseLine, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Width is always the spec size whatever its mode; height comes from the spec only in
        // EXACTLY mode, otherwise from computeHeight without clamping to an AT_MOST limit.
        int modew = MeasureSpec.getMode(widthMeasureSpec);
        int sizew = MeasureSpec.getSize(widthMeasureSpec);
        int modeh = MeasureSpec.getMode(heightMeasureSpec);
        int sizeh = MeasureSpec.getSize(heightMeasureSpec);

        int w=0;
        int h = sizeh;
        if (modeh != MeasureSpec.EXACTLY)
        {
            h = computeHeight();
        }
        w = sizew;

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onSizeChanged(int wNew, int hNew, int wOld, int hOld)
    {
        // Re-lays the view out at its current left and top with the new size, then redraws.
        layout(getLeft(), getTop(), getLeft() + wNew, getTop() + hNew);
        invalidate();
    }

    /**
     * Updates the field (onDraw resets the paint to it after highlighted text) and the paint; no
     * invalidate, so the change shows on the next draw.
     */
    public void setColor(int colorText)
    {
        color = colorText;
        paint.setColor(color);
    }
    /**
     * Only stored; used at the next onDraw.
     */
    public void setHighlightColor(int color)
    {
        highlightColor = color;
    }
}
