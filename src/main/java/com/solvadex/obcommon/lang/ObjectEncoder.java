/*
 * Declares encode, decode and a check of whether decode is supported.
 */
package com.solvadex.obcommon.lang;

public interface ObjectEncoder {

    Object encode(Object object);

    boolean isDecodeSupported();

    Object decode(Object object);

}
