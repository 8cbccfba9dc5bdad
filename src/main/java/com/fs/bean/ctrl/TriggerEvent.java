package com.fs.bean.ctrl;

import java.util.EventObject;

@SuppressWarnings("serial")
public class TriggerEvent extends EventObject {
    private String action = null;
    private String section = null;

    /**
     * <code>Constructor</code>
     *
     * @param source  a Object object
     * @param action  a String object
     * @param section a String object
     */
    public TriggerEvent(Object source, String action, String section) {
        super(source);

        this.action = action;
        this.section = section;
    }

    protected void finalize() throws Throwable {
        this.action = null;
        this.section = null;

        super.finalize();
    }

    public String getAction() {
        return action;
    }

    public String getSection() {
        return section;
    }
}
