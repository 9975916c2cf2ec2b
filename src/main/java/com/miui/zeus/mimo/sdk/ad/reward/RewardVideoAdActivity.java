package com.miui.zeus.mimo.sdk.ad.reward;

import android.app.Activity;

// SKELETON: to be filled in (issue 7)
public class RewardVideoAdActivity extends Activity {
}
