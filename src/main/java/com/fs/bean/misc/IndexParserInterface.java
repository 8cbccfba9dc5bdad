package com.fs.bean.misc;

/**
 * Maps a named parameter to its positional index.
 */
public interface IndexParserInterface
{


  /**
   * Returns the index of the parameter, or a negative value when it is not known.
   */
  int parseIndexer(IndexParser index);
}
