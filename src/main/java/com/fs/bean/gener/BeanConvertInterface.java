/*
 * Declares conversions of one string value. assign and identify set the value up, and the as
 * methods read it as numbers, dates, times, or native and unicode text. setFactor and
 * setVariableInterface feed an optional step applied to results.
 */
package com.fs.bean.gener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.Date;

public interface BeanConvertInterface {

    public BigDecimal asBigDecimal();
    public BigInteger asBigInteger();

    public boolean asBoolean();
    public byte asByte();
    public Date asDate();
    public double asDouble();
    public float asFloat();
    public int asInt();
    public long asLong();
    public String asNative();
    public short asShort();
    public void assign(final String data);
    public String asString();
    public String asThaiString();
    public java.sql.Time asTime();
    public java.sql.Timestamp asTimestamp();
    public String asUnicode();
    public void identify(final String identifier);
    public boolean isNull();
    public void setFactor(final String factor);
    public void setVariableInterface(final VariableInterface varInterface);
    public void setLanguage(final String language);
}
