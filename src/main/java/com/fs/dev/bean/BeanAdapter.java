/*
 * Keeps the name of a related object as a string, so a bean can be linked to a parent by name. The
 * RelatableInterface setter works out that name and hands it to the String setter. The String
 * setter ignores null, and dispose, which finalize also runs, clears the name.
 */
package com.fs.dev.bean;

import com.fs.interfaces.DisposeInterface;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.ResettleRelatableInterface;

import java.io.Serializable;

/**
 * <p>
 * Base bean class that keeps the name of its related object and clears it on
 * dispose.
 * </p>
 */
public class BeanAdapter implements DisposeInterface, ResettleRelatableInterface, Serializable {
    /**
     * Stays null until a non-null name is set through one of the setters.
     */
    private String relatable = null;

    /**
     * Constructor
     */
    public BeanAdapter() {
        super();
    }

    public BeanAdapter( RelatableInterface parent ) {
        super();
        setRelatable( parent );
    }

    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    /**
     * @see com.fs.interfaces.DisposeInterface#dispose()
     */
    public void dispose() {
        relatable = null;
    }

    /**
     * Returns the runtime class name, which a child uses when this bean has no relatable name of
     * its own.
     */
    public String getName() {
        return this.getClass().getName();
    }

    /**
     * @see com.fs.interfaces.RelatableInterface#getRelatable()
     */
    public String getRelatable() {
        return relatable;
    }

    /**
     * @see com.fs.interfaces.ResettleRelatableInterface#setRelatable(com.fs.interfaces.RelatableInterface)
     */
    public void setRelatable( RelatableInterface relatable ) {
        if ( relatable == null ) {
            return;
        }

        // A parent that already holds a relatable name passes that name on, otherwise its getName
        // is used, so a grandchild gets the first ancestor's name rather than its direct parent's.
        setRelatable( relatable.getRelatable() == null ? relatable.getName() : relatable.getRelatable() );
    }

    /**
     * @see com.fs.interfaces.ResettleRelatableInterface#setRelatable(java.lang.String)
     */
    public void setRelatable( String relatable ) {
        // Null is ignored, so in this class only dispose clears a name once it is set.
        if ( relatable == null ) {
            return;
        }

        this.relatable = relatable;
    }
}
