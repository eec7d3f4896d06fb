/*
 * Holds a count that also serves as its own identifier.
 */
package com.elrerel.fotojans.dataClasses;

import com.elrerel.defaultClasses.BaseObject;

public class WanddecoratieAantal extends BaseObject {

	private int veldid;
	private int aantal;

	/**
	 * Default constructor
	 */
	public WanddecoratieAantal()
	{
		super("veldid");
	}	
	
	public int getAantal() {
		return aantal;
	}

	public int getVeldid() {
		return veldid;
	}

	public void setAantal(int aantal) {
		// veldid is set to the count, so two objects with the same aantal share an identifier.
		this.veldid = aantal;
		this.aantal = aantal;		
	}		
}
