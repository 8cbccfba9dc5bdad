package com.fs.bean.lookup;

/**
 * Marker of lookup beans: the transport does not track them and runs them with isolation 1 when
 * none is set.
 */
public interface BeanLookupInterface {
}
