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
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back is not passed to the default handling, so pressing it never closes this screen.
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
