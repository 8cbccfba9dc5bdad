package com.fs.bean.gener;

import java.util.EventObject;

/**
 * Position of the element being written and the buffer that holds the output so far. List rows
 * give their 1-based index; menu items give their level and whether the event is for the item
 * itself (true) or for its child list (false).
 */
public class ComposeEvent extends EventObject {

	/**
	 * Each constructor sets only its own fields, so index stays 0 for menu events and level stays
	 * 0 for list events.
	 */
	private int index = 0;
	private int level = 0;
	/**
	 * Stays true for list events.
	 */
	private boolean item = true;
	private StringBuilder buffer = null;

	public ComposeEvent(Object source, int index, StringBuilder buffer) {
		super(source);
		this.index = index;
		this.buffer = buffer;
	}

	public ComposeEvent(Object source, int level, boolean item, StringBuilder buffer) {
		super(source);
		this.level = level;
		this.item = item;
		this.buffer = buffer;
	}

	/**
	 * The builder being written to, so text appended here goes into the output.
	 */
	public StringBuilder getBuffer() {
		return buffer;
	}

	public int getIndex() {
		return index;
	}

	public int getLevel() {
		return level;
	}

	public boolean isItem() {
		return item;
	}
}
