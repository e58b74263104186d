/*
 * Receives ServiceListTask's rows after storage; empty when the reply failed.
 */
package com.allmodulelib.callbacks;

import com.allmodulelib.models.ServiceItem;

import java.util.ArrayList;

public interface ServiceListCallback {
    void onServiceList(ArrayList<ServiceItem> services);
}
