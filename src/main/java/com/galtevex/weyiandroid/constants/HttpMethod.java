/*
 * Names the request kinds passed to ApiRequestTask; SettingsManager uses GET, POST and PUT.
 */
package com.galtevex.weyiandroid.constants;

public enum HttpMethod {
    PUT,
    POST,
    GET,
    DELETE,
    POSTREGISTRATION
}
