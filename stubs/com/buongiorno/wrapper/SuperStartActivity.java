/*
 * Stand-in for the outside library class com.buongiorno.wrapper.SuperStartActivity, which is not
 * available: a plain Activity base for the launcher's screens.
 */
package com.buongiorno.wrapper;

import android.app.Activity;

public class SuperStartActivity extends Activity
{
}
