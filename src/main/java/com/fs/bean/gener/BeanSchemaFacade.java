package com.fs.bean.gener;

import java.io.Serializable;

/**
 * Serialisable stand-in for a bean sent to a remote bean service. It shares the bean's values,
 * schema, rows and settings, and names the bean's own class, so the service loads that class's
 * mapper. The caller wraps the returned facade back into the original bean.
 */
public class BeanSchemaFacade extends BeanSchema implements BeanWrapInterface {

	private String wrapper = null;

	/**
	 * Takes over the bean's data (wrap), its mapped classes, and, from a BeanSchemaControl, its
	 * language and reform settings, so the service reads the values as the bean itself would.
	 */
	public BeanSchemaFacade(BeanHandlerInterface bean) {
		super();
		// A null bean leaves an empty facade whose wrapper stays null.
		if (bean == null) return;
		// A facade of a facade takes over the inner wrapper name, so the name still points at the
		// first bean's class rather than at BeanSchemaFacade.
		wrapper = bean instanceof BeanWrapInterface ? ((BeanWrapInterface) bean).getWrapper() : bean.getClass().getName();
		wrap(bean);
		mapClass(bean.mapClasses());
		if (bean instanceof BeanSchemaControl) {
			BeanSchemaControl control = (BeanSchemaControl) bean;
			// Language and reform settings only come from a BeanSchemaControl; any other bean
			// leaves the facade's own values.
			setDefaultLanguage(control.getDefaultLanguage());
			forceReform(control.isForceReform());
			// A reformer that cannot travel is left out; the service then uses the default one.
			if (control.getReformAdapter() instanceof Serializable) {
				setReformAdapter(control.getReformAdapter());
			}
		}
	}

	/**
	 * Class name of the wrapped bean, or null when none was given.
	 */
	public String getWrapper() {
		return wrapper;
	}

	/**
	 * A facade shares the lists of the bean it stands for, so being collected must not clear them.
	 */
	protected void finalize() throws Throwable {
	}
}
