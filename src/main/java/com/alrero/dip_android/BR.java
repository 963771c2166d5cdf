/*
 * Holds one int constant, _all with value 0, which DataBinderMapperImpl maps back to "_all".
 */
package com.alrero.dip_android;

public class BR {
    public static final int _all = 0;
}
