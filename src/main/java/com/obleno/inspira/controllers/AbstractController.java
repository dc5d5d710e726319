/*
 * Base class that holds the Android Context its subclasses use.
 */
package com.obleno.inspira.controllers;

import android.content.Context;

public abstract class AbstractController {
	protected Context context;
	
	public AbstractController(Context context) {
		this.context = context;
	}
	
}
