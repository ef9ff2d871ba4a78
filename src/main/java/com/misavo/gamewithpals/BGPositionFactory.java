/*
 * Factory that tells whether it handles an action string and builds the matching position.
 */
package com.misavo.gamewithpals;

import com.misavo.gameboard.BGPosition;

public abstract class BGPositionFactory extends BGFactory {

	public abstract boolean isMyXml(String Action);

	public abstract BGPosition CreateFromXml(String Action);
}
