/*
 * Holds a relatable name. setRelatable with another object copies that object's name, falling back
 * to its class name; null is ignored.
 */
package com.fs.bean;

import com.fs.interfaces.RelatableInterface;
import com.fs.interfaces.ResettleRelatableInterface;

public class Relatable implements ResettleRelatableInterface,Cloneable {
    private String relatable=null;
    public Relatable() {
        super();
    }
    /**
     * A shallow copy. The class implements Cloneable, so the catch and the null return are not
     * reached.
     */
    public Object clone(){
        try {
            return (Relatable)super.clone();
        }catch(CloneNotSupportedException ex){
            ex.printStackTrace();
        }
        return null;
    }
    public String getName(){
        return getClass().getName();
    }
    public String getRelatable() {
        return relatable;
    }
    public void setRelatable(RelatableInterface relatable) {
        if(relatable==null)
            return;
        setRelatable(relatable.getRelatable()==null?relatable.getName():relatable.getRelatable());
    }
    public void setRelatable(String relatable) {
        this.relatable=relatable;
    }
}
