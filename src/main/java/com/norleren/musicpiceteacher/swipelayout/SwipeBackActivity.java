package com.norleren.musicpiceteacher.swipelayout;

/**
 * Base of the screens that close with a swipe from the left edge. BaseFragmentActivity does the
 * work; this is the name those screens extend.
 */
public class SwipeBackActivity extends com.norleren.musicpiceteacher.activity.BaseFragmentActivity {
}
