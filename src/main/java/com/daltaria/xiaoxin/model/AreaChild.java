/*
 * Serializable pair of province fields, both null until assigned.
 */
package com.daltaria.xiaoxin.model;

import java.io.Serializable;

public class AreaChild implements Serializable {
    public String provinceUuid;
    public String provinceName;
}
