/*
 * Abstract board View that each game subclasses to load its resources, take a BGGame and a
 * ReceviedPlayerPosition, and dispose itself.
 */
package com.misavo.gameboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BGGameBoardLayout extends View{

	
	/**
	 * This two-argument form lets a subclass be inflated from an XML layout.
	 */
	public BGGameBoardLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public abstract void loadRes();
	public abstract void setHumanRecevied(ReceviedPlayerPosition rpp);
	public abstract void SetGameRule(BGGame bggame);
	
	public abstract void ChangeSign(String sign);
	public abstract void BoardLayout_Dispose();
}
