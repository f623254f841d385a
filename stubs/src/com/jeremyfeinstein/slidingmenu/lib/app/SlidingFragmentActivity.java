// Stand-in for the SlidingMenu library's SlidingFragmentActivity (ActionBarSherlock variant):
// the window holds a SlidingMenu with the behind view under the content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends SherlockFragmentActivity
{
    private SlidingMenu mSlidingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSlidingMenu = new SlidingMenu(this);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        setContentView(getLayoutInflater().inflate(layoutResID, null));
    }

    @Override
    public void setContentView(View view)
    {
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params)
    {
        mSlidingMenu.setContent(view, params);
        attachSlidingMenu();
    }

    /**
     * No check that this is called; the library throws in onPostCreate when the behind view was
     * never set.
     */
    public void setBehindContentView(int layoutResID)
    {
        mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, null));
        attachSlidingMenu();
    }

    public SlidingMenu getSlidingMenu()
    {
        return mSlidingMenu;
    }

    /** The action bar never slides in this stand-in (only the content area holds the menu). */
    public void setSlidingActionBarEnabled(boolean slidingActionBarEnabled)
    {
    }

    /** Back closes an open menu, as the library does. */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu != null && mSlidingMenu.isMenuShowing())
        {
            mSlidingMenu.showContent();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void attachSlidingMenu()
    {
        if (mSlidingMenu.getParent() == null)
        {
            super.setContentView(mSlidingMenu);
        }
    }
}
