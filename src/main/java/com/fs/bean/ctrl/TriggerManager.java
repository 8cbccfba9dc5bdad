/*
 * Keeps a static, duplicate-free registry of TriggerListener objects and fans each TriggerEvent
 * out to them in registration order. firedTrigger copies the list under its lock and notifies from
 * the copy, so listeners may add or remove listeners during notification without changing the
 * current round.
 */
package com.fs.bean.ctrl;

import java.util.Vector;

@SuppressWarnings("rawtypes")
public class TriggerManager {
    /**
     * Created on the first add; null means no listener has ever been registered.
     */
    private static Vector<TriggerListener> listeners = null;

    private TriggerManager() {
    }

    /**
     * Add TriggerListener.
     *
     * @param listener a TriggerListener object
     */
    public static void addTriggerListener(TriggerListener listener) {
        // Null listeners are ignored, and contains uses equals, so an equal listener is never
        // added twice.
        if (null == listener) {
            return;
        }

        if (listeners == null) {
            listeners = new Vector<TriggerListener>();
        }

        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.addElement(listener);
            }
        }
    }

    /**
     * Fired Trigger.
     *
     * @param event a TriggerEvent object
     */
    public static void firedTrigger(TriggerEvent event) {
        if (listeners == null) {
            return;
        }

        Vector aList;
        synchronized (listeners) {
            // Notifying from a snapshot keeps the lock from being held while listener code runs.
            aList = (Vector) listeners.clone();
        }

        // An exception thrown by a listener propagates to the caller and the remaining listeners
        // in the snapshot are not notified.
        for (int i = 0; i < aList.size(); i++) {
            TriggerListener listener = (TriggerListener) aList.elementAt(i);

            if (listener != null) {
                listener.notifyTrigger(event);
            }
        }
    }

    /**
     * Remove TriggerListener.
     *
     * @param listener a TriggerListener object
     */
    public static void removeTriggerListener(TriggerListener listener) {
        if (listeners == null) {
            return;
        }

        if (null == listener) {
            return;
        }

        synchronized (listeners) {
            listeners.removeElement(listener);
        }
    }

    /**
     * Remove TriggerListeners.
     */
    public static void removeTriggerListeners() {
        if (listeners == null) {
            return;
        }

        synchronized (listeners) {
            // The Vector is emptied but kept, so the registry never returns to null after its
            // first use.
            listeners.removeAllElements();
        }
    }
}
