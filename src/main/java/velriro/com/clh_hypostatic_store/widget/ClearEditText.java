/*
 * Shows a clear mark in the right compound-drawable slot only while the field has focus and
 * non-empty text, checking again on every focus and text change. A touch released over that slot
 * empties the field. The mark is the right drawable given in the layout, or a default icon when
 * none is given.
 */
package velriro.com.clh_hypostatic_store.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import velriro.com.clh_hypostatic_store.R;

/** An EditText with a clear mark at its end while it has focus and text; a tap on the mark empties it. */
public class ClearEditText extends EditText
{
    private Drawable clearDrawable;

    public ClearEditText(Context context)
    {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init()
    {
        // Index 2 of the compound drawables is the right one, as set in the layout.
        clearDrawable = getCompoundDrawables()[2];
        if (clearDrawable == null)
        {
            clearDrawable = getContext().getResources().getDrawable(R.drawable.clear_edit_icon);
        }
        // setCompoundDrawables draws with the bounds already set, so without this the mark would
        // be zero-sized.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        updateClearMark();
    }

    private void updateClearMark()
    {
        // The TextView constructor can call onTextChanged before init has set the drawable, so
        // null must be tolerated here.
        if (clearDrawable == null)
        {
            return;
        }
        Drawable[] d = getCompoundDrawables();
        Drawable end = hasFocus() && length() > 0 ? clearDrawable : null;
        // The left, top and bottom drawables are kept; only the right slot is switched on or off.
        setCompoundDrawables(d[0], d[1], end, d[3]);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearMark();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearMark();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // The hit area is the column between the text area and the plain right padding. For
        // example, width 400, padding 10 and a 48-pixel mark give a total right padding of 58, so
        // x from 342 to 390 clears the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()
                && event.getX() <= getWidth() - getPaddingRight())
        {
            setText("");
        }
        // The event still goes to EditText, so focus and cursor behave as usual.
        return super.onTouchEvent(event);
    }
}
