/*
 * Declares what an activity hosting a SlidingMenu offers: setting the view behind its content,
 * reaching the menu, and switching between content, menu and secondary menu.
 */
package com.fenrevan.finaassistant.common.slidingmenu;

import android.view.View;
import android.view.ViewGroup;

public interface SlidingActivityBase {

    public void setBehindContentView(int id);

    public void setBehindContentView(View v);

    public void setBehindContentView(View v, ViewGroup.LayoutParams params);

    public SlidingMenu getSlidingMenu();

    public void toggle();

    public void showContent();

    public void showMenu();

    public void showSecondaryMenu();

    public void setSlidingActionBarEnabled(boolean b);

}
