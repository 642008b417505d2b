/*
 * A mutable pair of public fields: an int status and a String buffer.
 */
package com.drarano.dcc.data;

public class AnswerData {
    public int status;
    public String buf;
}
