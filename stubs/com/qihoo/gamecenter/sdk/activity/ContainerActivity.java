/*
 * Stand-in for the 360 game SDK's screen (a sign-in service, not rebuilt): an empty activity that
 * the SDK's functions open.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

public class ContainerActivity extends Activity {
}
