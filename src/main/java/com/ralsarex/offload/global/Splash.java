/*
 * Launch activity that at once starts the activity for the FIRST_ACTIVITY action, then stays below
 * it to act on restart and exit requests sent back to it.
 */
package com.ralsarex.offload.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Splash extends Activity {
	private static String FIRST_ACTIVITY = "com.ralsarex.offload.intent.action.FIRST_ACTIVITY";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(FIRST_ACTIVITY));
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only intents with FLAG_ACTIVITY_CLEAR_TOP act; any other mode value just finishes the
		// splash.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
			// mode 1: restart the first activity, mode 2: exit and kill the process
			if (intent.getIntExtra("mode", 0) == 1) {
				startActivity(new Intent(FIRST_ACTIVITY));
			} else if (intent.getIntExtra("mode", 0) == 2) {
				finish();
				int id = android.os.Process.myPid();
				android.os.Process.killProcess(id);
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back to the stopped splash closes it instead of showing it.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
