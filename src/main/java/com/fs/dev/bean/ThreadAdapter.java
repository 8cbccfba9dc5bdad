package com.fs.dev.bean;

import com.fs.interfaces.DisposeInterface;
import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.ResettleRelatableInterface;

import java.io.Serializable;

/**
 * <p>
 * Base thread class that keeps the name of its related object and clears it on
 * dispose.
 * </p>
 */
public class ThreadAdapter extends Thread implements DisposeInterface, ResettleRelatableInterface, Serializable {
    /**
     * Only field of this class; cleared by dispose() and on finalization.
     */
    private String relatable = null;

    /**
     * Constructor
     */
    public ThreadAdapter() {
        super();
    }

    /**
     * Constructor
     * 
     * @param target
     */
    public ThreadAdapter( Runnable target ) {
        super( target );
    }

    /**
     * Constructor
     * 
     * @param target
     * @param name
     */
    public ThreadAdapter( Runnable target, String name ) {
        super( target, name );
    }

    /**
     * Constructor
     * 
     * @param name
     */
    public ThreadAdapter( String name ) {
        super( name );
    }

    /**
     * Constructor
     * 
     * @param group
     * @param target
     */
    public ThreadAdapter( ThreadGroup group, Runnable target ) {
        super( group, target );
    }

    /**
     * Constructor
     * 
     * @param group
     * @param target
     * @param name
     */
    public ThreadAdapter( ThreadGroup group, Runnable target, String name ) {
        super( group, target, name );
    }

    /**
     * Constructor
     * 
     * @param group
     * @param name
     */
    public ThreadAdapter( ThreadGroup group, String name ) {
        super( group, name );
    }

    /**
     * Clears the relation before the Thread finalizer runs.
     */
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
     * @see com.fs.interfaces.RelatableInterface#getRelatable()
     */
    public String getRelatable() {
        return relatable;
    }

    /**
     * @see com.fs.interfaces.ResettleRelatableInterface#setRelatable(com.fs.interfaces.RelatableInterface)
     */
    public void setRelatable( RelatableInterface relatable ) {
        // A null parent keeps the current relation rather than clearing it.
        if ( relatable == null ) {
            return;
        }

        // Takes the parent's relation when it has one, else the parent's name, so the top
        // ancestor's name passes down a chain.
        setRelatable( relatable.getRelatable() == null ? relatable.getName() : relatable.getRelatable() );
    }

    /**
     * @see com.fs.interfaces.ResettleRelatableInterface#setRelatable(java.lang.String)
     */
    public void setRelatable( String relatable ) {
        // Null is stored as given, so passing null clears the relation just like dispose().
        this.relatable = relatable;
    }
}
