package com.fs.bean;

import com.fs.bean.gener.BeanSchema;

import java.sql.Types;

/**
 * SignonBean is the BeanSchema of SignonData.
 * 
 * @see SignonData
 */
public class SignonBean extends BeanSchema {
    /**
     * Initialize the bean.
     */
    protected void initialize() {
        // The base initialize runs before the fields below are added.
        super.initialize();

        // The field names are the names SignonData maps its columns to, since data moves between
        // the two beans by these names.
        addSchema("user", Types.VARCHAR);
        addSchema("name", Types.VARCHAR);
        addSchema("password", Types.VARCHAR);
        addSchema("branch", Types.VARCHAR);
        addSchema("email", Types.VARCHAR);
        // logondate is the only DATE field; every other field here is VARCHAR.
        addSchema("logondate", Types.DATE);

        // Results of the sign on.
        addSchema("groups", Types.VARCHAR);
        addSchema("authlevel", Types.VARCHAR);
        addSchema("adminflag", Types.VARCHAR);
        addSchema("activeflag", Types.VARCHAR);
        addSchema("lockflag", Types.VARCHAR);
        addSchema("products", Types.VARCHAR);
        addSchema("projects", Types.VARCHAR);
    }

    /**
     * To get class version.
     * 
     * @return java.lang.String version.
     */
    public String fetchVersion() {
        // Adds this class's revision line after the lines from the base classes.
        return super.fetchVersion() + SignonBean.class + "=$Revision$\n";
    }

    /**
     * Set user id.
     */
    public void setUser(String newUser) {
        // The name must match the "user" field declared in initialize, or the value lands under
        // another name.
        setMember("user", newUser);
    }
}
