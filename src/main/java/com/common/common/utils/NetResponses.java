/*
 * Holds response types whose fields Gson fills by name. Each field stays null when the body lacks
 * it.
 */
package com.common.common.utils;

/**
 * Response bodies parsed with Gson.
 */
public class NetResponses {

    public static class TestDeviceResponse {
        private String code;
        private String message;

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
