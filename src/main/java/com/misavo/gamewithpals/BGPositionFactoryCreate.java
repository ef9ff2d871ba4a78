/*
 * Callback that fills the given list with the position factories to consult, in order.
 */
package com.misavo.gamewithpals;

import java.util.ArrayList;

public interface BGPositionFactoryCreate {
	public void CreatePositionFactoryList(ArrayList<BGPositionFactory> Factories);
}
