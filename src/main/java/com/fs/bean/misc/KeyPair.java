package com.fs.bean.misc;

/**
 * A key with a value assigned later, e.g. the SQL type of an OUT parameter and its index.
 */
public class KeyPair<K, V>
{

  private K key = null;
  /**
   * Null until setValue is called; toString then prints e.g. 12=null.
   */
  private V value = null;

  public KeyPair(K key)
  {
    this.key = key;
  }


  public K getKey()
  {
    return(key);
  }


  public V getValue()
  {
    return(value);
  }


  public void setValue(V value)
  {
    this.value = value;
  }


  public String toString()
  {
    return(key + "=" + value);
  }
} // end KeyPair
