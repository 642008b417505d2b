package com.drarano.dcc.master.data;

/**
 * Interface for WAN Connections to have same things into
 */
public interface WanConnection {
}
