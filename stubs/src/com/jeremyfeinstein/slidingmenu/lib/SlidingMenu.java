// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu):
// a behind (menu) view lying under the content, shown or hidden without swiping.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout
{
    public static final int TOUCHMODE_NONE = 2;

    private View mMenu;
    private View mContent;
    private boolean mMenuShowing;

    public SlidingMenu(Context context)
    {
        super(context);
    }

    public void setMenu(View view)
    {
        if (mMenu != null)
        {
            removeView(mMenu);
        }
        mMenu = view;
        addView(mMenu, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        update();
    }

    public void setContent(View view, ViewGroup.LayoutParams params)
    {
        if (mContent != null)
        {
            removeView(mContent);
        }
        mContent = view;
        addView(mContent, params);
        update();
    }

    /** Swiping is not implemented here, so every touch mode behaves as TOUCHMODE_NONE. */
    public void setTouchModeAbove(int mode)
    {
    }

    public void showMenu()
    {
        mMenuShowing = true;
        update();
    }

    public void showContent()
    {
        mMenuShowing = false;
        update();
    }

    public void toggle()
    {
        mMenuShowing = !mMenuShowing;
        update();
    }

    public boolean isMenuShowing()
    {
        return mMenuShowing;
    }

    /**
     * Unlike the library, which slides the content aside with an animation and leaves an edge of
     * it in view, this stub swaps visibility at once, so an open menu hides the content fully.
     */
    private void update()
    {
        if (mMenu != null)
        {
            mMenu.setVisibility(mMenuShowing ? View.VISIBLE : View.GONE);
        }
        if (mContent != null)
        {
            mContent.setVisibility(mMenuShowing ? View.GONE : View.VISIBLE);
        }
    }
}
