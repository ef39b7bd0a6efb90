// Stand-in for the AMap search error type (com.amap.api.services.core.AMapException): the result
// codes that search callbacks get.
package com.amap.api.services.core;

public class AMapException extends Exception {
    public static final int CODE_AMAP_SUCCESS = 1000;
}
