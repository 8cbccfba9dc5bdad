package com.fs.bean.gener;

/**
 * Composer that is also told when an element has been closed, so it can work on the buffer.
 */
public interface MakeupInterface extends ComposeInterface {

	/**
	 * Gets the same event as ComposeInterface; its buffer holds the output so far.
	 */
	public void afterMakeup(ComposeEvent event);
}
