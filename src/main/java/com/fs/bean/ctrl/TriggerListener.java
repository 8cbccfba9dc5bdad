package com.fs.bean.ctrl;

import java.util.EventListener;

/**
 * Listener told by TriggerManager when a bean action fires a trigger.
 */
public interface TriggerListener extends EventListener {

  /**
   * Notify the listener of a fired trigger.
   * @param event TriggerEvent
   */
  public void notifyTrigger(TriggerEvent event);
}
