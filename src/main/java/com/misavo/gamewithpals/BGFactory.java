/*
 * Empty abstract class with no members for subclasses to inherit.
 */
package com.misavo.gamewithpals;

public abstract class BGFactory { 
}
