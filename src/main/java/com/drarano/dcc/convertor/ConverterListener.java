/*
 * Callback interface with two methods, each receiving a String, one for each conversion direction.
 */
package com.drarano.dcc.convertor;

public interface ConverterListener {
    void nativeToSomovd(String data);
    void somovdToNative(String data);
}
