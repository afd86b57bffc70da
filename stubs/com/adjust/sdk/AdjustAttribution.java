/* Stand-in for the Adjust SDK (not available here): the attribution record, read back with Java
   serialization. */
package com.adjust.sdk;

import java.io.Serializable;

public class AdjustAttribution implements Serializable {
    private static final long serialVersionUID = 1L;

    public String trackerToken;
    public String trackerName;
    public String network;
    public String campaign;

    @Override
    public String toString() {
        return "tt:" + trackerToken + " tn:" + trackerName + " net:" + network + " cam:" + campaign;
    }
}
