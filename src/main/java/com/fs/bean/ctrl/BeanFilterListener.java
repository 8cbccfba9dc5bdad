package com.fs.bean.ctrl;

/**
 * Converts a bean event's source into text for display.
 */
public interface BeanFilterListener {

  /**
   * The declaration for implicit filter type conversion
   * @param event BeanEvent
   * @return String
   */
  public String filterBean(BeanEvent event);
}
