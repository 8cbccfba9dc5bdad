package com.fs.bean.gener;

import java.io.Serializable;

/**
 * Default converter: values pass through unchanged and nothing is marked numeric. Keys are
 * written in lower case unless the adapter is built with keyIgnoreCase false, which keeps the case
 * declared in the schema.
 */
public class ConvertAdapter implements ConvertInterface, Serializable {

	/**
	 * True by default, so keys are lower-cased.
	 */
	private boolean keyIgnoreCase = true;

	public ConvertAdapter() {
		super();
	}

	public ConvertAdapter(boolean keyIgnoreCase) {
		super();
		this.keyIgnoreCase = keyIgnoreCase;
	}

	public String convertElement(ConvertEvent event) {
		// The value is returned as given and numeric is never set, so JSON writes every value
		// quoted.
		return event == null ? null : event.getValue();
	}

	public boolean isKeyIgnoreCase() {
		return keyIgnoreCase;
	}
}
