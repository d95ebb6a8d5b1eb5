/*
 * Vertical index bar with a first label read from a string resource, followed by A to Z, each
 * drawn in an equal-height cell. A touch down or move maps its y coordinate to a cell, reports
 * that label to the listener, highlights it with a circle and shows it in an optional overlay
 * TextView. Lifting the finger hides the overlay. setSelectedIndex lets the list's scroll position
 * drive the highlight.
 */
package cn.renvalio.commonlib.citypicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.renvalio.commonlib.R;

import java.util.ArrayList;
import java.util.List;

public class LetterSideBar extends View {
    private int mHeight;
    /**
     * Holds 27 entries: index 0 is the resource label and indexes 1 to 26 are the letters A to Z.
     */
    private List<String> mLetters = new ArrayList<>();
    private Paint mPaint;
    private float textSize;
    /**
     * Starts at 0, so the first entry is highlighted before any touch or scroll.
     */
    private int mSelectedIndex = 0;
    private TextView mOverLayTextView;
    private OnTouchLetterListener mOnTouchLetterListener;
    private float selectLetterRadius;
    private final Context context;
    /**
     * Divides the width to give the highlight circle's radius. The value 2 makes the circle as
     * wide as the view.
     */
    private float radius = 2;

    public LetterSideBar(Context context) {
        this(context, null);
    }

    public LetterSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterSideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context=context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.city_letter);
        // Is 0 when the attribute is absent; onDraw then uses the side_bar_letter dimension.
        textSize = array.getDimension(R.styleable.city_letter_letter_size, 0);
        selectLetterRadius = array.getFloat(R.styleable.city_letter_select_letter_radius, 2);
        // A zero or negative attribute leaves radius at 2, so onDraw never divides the width by a
        // non-positive number.
        if(selectLetterRadius>0){
            radius=selectLetterRadius;
        }
        array.recycle();

        mPaint = new Paint();
        mLetters.add(context.getString(R.string.hot));
        char ch = 'A';
        for (int i = 0; i < 26; i++) {
            mLetters.add("" + (char) (ch + i));
        }

    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        mHeight = getHeight();

        mPaint.setAntiAlias(true);
        // Sizes of 10 px or less fall back to the dimension resource.
        if (textSize > 10) {
            mPaint.setTextSize(textSize);
        } else {
            mPaint.setTextSize(getResources().getDimension(R.dimen.side_bar_letter));
        }
        float cellHeight;
        if (!mLetters.isEmpty()) {
            // Example: a height of 540 with 27 entries gives cells of 20.
            cellHeight = (float) mHeight / mLetters.size();
        } else {
            cellHeight = mHeight;
        }
        for (int i = 0; i < mLetters.size(); i++) {
            float letterWidth = mPaint.measureText(mLetters.get(i));
            float posX = (float) width / 2 - letterWidth / 2;

            //设置默认颜色
            mPaint.setColor(Color.parseColor("#484848"));
            // draw current item color
            if (mSelectedIndex == i && mSelectedIndex != -1) {
                mPaint.setColor(Color.parseColor("#FF6E78"));
                mPaint.setColor(context.getResources().getColor(R.color.city_list_letter_bg));
                // The circle's centre is cellHeight / 1.4 below the cell top; for cell 20 at index
                // 2 that is 40 + 14.3. The paint is then set to white so the text shows over the
                // circle.
                canvas.drawCircle((float) width / 2, cellHeight * i + cellHeight / 1.4f, (float) width / radius, mPaint);
                mPaint.setColor(Color.parseColor("#ffffff"));
            }

            // The text baseline sits at the bottom of its cell.
            float posY = cellHeight * i + cellHeight;
            canvas.drawText(mLetters.get(i), posX, posY, mPaint);
        }


    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float y = event.getY();
        // Maps y to a cell: y 95 with height 540 gives 95 / 540 × 27 = 4.75, so index 4, which is
        // D. Touches above or below the bar give an out-of-range index, which selectedLetter
        // ignores. mHeight is only set in onDraw.
        int position = (int) (y / mHeight * mLetters.size());
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                selectedLetter(position);
                break;
            case MotionEvent.ACTION_UP:
                invalidate();
                hideOverLayText();
                break;
            case MotionEvent.ACTION_MOVE:
                selectedLetter(position);
                break;
        }

        // Consumes every event, so the bar keeps receiving move and up events for the gesture.
        return true;
    }

    public void setOnTouchLetterListener(OnTouchLetterListener listener) {
        mOnTouchLetterListener = listener;
    }

    private void selectedLetter(int position) {
        // The listener is told first; then the index is stored, the bar redrawn and the overlay
        // updated.
        if (position >= 0 && position < mLetters.size()) {
            if (mOnTouchLetterListener != null) {
                mOnTouchLetterListener.onLetterSelected(mLetters.get(position));
            }
            mSelectedIndex = position;
            invalidate();
            showOverLayText();
        }
    }


    public void showOverLayText() {
        if (mOverLayTextView != null) {
            mOverLayTextView.setVisibility(VISIBLE);
            mOverLayTextView.setText(mLetters.get(mSelectedIndex));

        }
    }

    public void hideOverLayText() {
        if (mOverLayTextView != null) {
            mOverLayTextView.setVisibility(GONE);
        }
    }

    public void setOverLayTextView(TextView tv) {
        mOverLayTextView = tv;
    }

    /**
     * Selects the first entry whose label is contained in word, so "B" gives index 2. The match is
     * case-sensitive against uppercase letters. With no match the selection is unchanged, but the
     * bar is still redrawn. word must not be null.
     */
    public void setSelectedIndex(String word) {

        for (int i = 0; i < mLetters.size(); i++) {
            if (word.contains(mLetters.get(i))) {
                mSelectedIndex = i;
                break;
            }
        }
        invalidate();
    }

    public interface OnTouchLetterListener {
        void onLetterSelected(String letter);
    }
}
