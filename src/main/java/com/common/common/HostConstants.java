/*
 * Each constant carries a bizName string, such as "cdn", that names its request type.
 */
package com.common.common;

/**
 * The request types that the request interceptor tells apart.
 */
public enum HostConstants {
    REMOTECFG("remotecfg"),
    CDN("cdn");

    private final String bizName;

    HostConstants(String bizName) {
        this.bizName = bizName;
    }

    public String getBizName() {
        return bizName;
    }
}
