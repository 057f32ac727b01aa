package org.cocos2dx.lib;

import android.app.Activity;

/**
 * Stand-in for the cocos2d-x engine's activity. The engine's GL view and game loop are not
 * rebuilt: this is a plain Activity.
 */
public class Cocos2dxActivity extends Activity {
}
