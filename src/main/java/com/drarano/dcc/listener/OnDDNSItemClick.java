/*
 * Callback pair: one method receives a chosen DDNSObject, the other takes no arguments.
 */
package com.drarano.dcc.listener;

import com.drarano.dcc.master.data.DDNSObject;

public interface OnDDNSItemClick {
    public void onItemClick(DDNSObject ddnsObject);
    public void checkForDeleting();
}
