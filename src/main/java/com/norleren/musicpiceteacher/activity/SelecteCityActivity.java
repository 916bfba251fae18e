/*
 * An activity subclass of BaseActivity that declares no members of its own.
 */
package com.norleren.musicpiceteacher.activity;

public class SelecteCityActivity extends BaseActivity{

}
