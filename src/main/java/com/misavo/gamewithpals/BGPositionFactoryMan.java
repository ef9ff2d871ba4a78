/*
 * Turns an action string into a position by asking the factories in list order. The first factory
 * whose isMyXml accepts the string builds it. The result is null when none accepts or the list is
 * empty.
 */
package com.misavo.gamewithpals;

import com.misavo.gameboard.BGPosition;

import java.util.ArrayList;

public class BGPositionFactoryMan {

	ArrayList<BGPositionFactory> factories = new ArrayList<BGPositionFactory>();
	public BGPosition CreateFromXml(String Action) {
		BGPosition position=null;
		for(int i=0;i<factories.size();i++)	{
			if(factories.get(i).isMyXml(Action)){
				position=factories.get(i).CreateFromXml(Action);
				break;
			}
		}
		return position;
	}
	public void initialize(BGPositionFactoryCreate initializator) {
		initializator.CreatePositionFactoryList(factories);
	}
}
