/*
 * Pairs a Readpos with a list of GameSpur entries. Both are stored and handed back exactly as set,
 * so either may be null.
 */
package com.quavivio.app.bus.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GameSpurDatas implements Serializable
{
	private static final long serialVersionUID = 25695215451L;
	private Readpos readpos;
	private ArrayList<GameSpur> spurlist;

	public Readpos getReadpos()
	{
		return readpos;
	}

	public void setReadpos(Readpos readpos)
	{
		this.readpos = readpos;
	}

	/**
	 * Returns the held list itself, so changes a caller makes to it show in this object.
	 */
	public ArrayList<GameSpur> getSpurlist()
	{
		return spurlist;
	}

	public void setSpurlist(ArrayList<GameSpur> spurlist)
	{
		this.spurlist = spurlist;
	}

}
