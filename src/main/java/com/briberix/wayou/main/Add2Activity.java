/*
 * An activity with no behaviour beyond what BaseActivity gives it.
 */
package com.briberix.wayou.main;

import com.briberix.wayou.BaseActivity;

public class Add2Activity extends BaseActivity {

}
