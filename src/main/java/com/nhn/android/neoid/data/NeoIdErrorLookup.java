/*
 * Supplies replacement codes and descriptions for NeoIdErrorCode constants, looked up by constant
 * name.
 */
package com.nhn.android.neoid.data;

public interface NeoIdErrorLookup
{
    public String lookupDesc(String enumString);
    public String lookupCode(String enumString);
}
