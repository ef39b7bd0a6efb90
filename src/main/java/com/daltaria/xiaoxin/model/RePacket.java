/*
 * A serializable command record that names a sender and a receiver.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class RePacket implements Serializable {

    public String cmd = "";
    /**
     * uid and toUid have no initial value, so they start as null while the other Strings start as
     * "".
     */
    public String uid;
    public String toUid;
    public String time = "";
    public String datastr = "";
}
