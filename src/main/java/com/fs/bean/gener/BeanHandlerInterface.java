/*
 * Extends the schema interface with ways to fill a bean from an Enumeration paired with result-set
 * metadata, from an Iterator or from a string Map. Each way has a variant taking a force flag, and
 * the interface adds clone and affectTransactions.
 */
package com.fs.bean.gener;

import java.sql.ResultSetMetaData;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

public interface BeanHandlerInterface extends BeanSchemaInterface {

    public Object clone();

    public void collect(final Enumeration vector,
        final ResultSetMetaData metadata);

    public void collect(final Enumeration vector,
        final ResultSetMetaData metadata, final boolean force);

    public void contain(final Enumeration vector,
        final ResultSetMetaData metadata);

    public void contain(final Enumeration vector,
        final ResultSetMetaData metadata, final boolean force);

    public void iterate(final Iterator it);

    public void iterate(final Iterator it, final boolean force);

    public void retain(final Map<String, String> hash);

    public void retain(final Map<String, String> hash, final boolean force);

    public void affectTransactions(final int transactions);
}
