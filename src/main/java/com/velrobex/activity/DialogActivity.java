package com.velrobex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

public class DialogActivity extends Activity 
{

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		int mode = getIntent().getIntExtra("kind",0);
		// It has nothing to show: it closes at once, so the floating button's close leaves the
		// player in the game rather than on a blank screen that Back cannot leave.
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is not passed to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			return false;
		
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		} 
	}

}
