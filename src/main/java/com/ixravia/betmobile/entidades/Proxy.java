/*
 * Holds a proxy flag, host and port; the defaults leave it off.
 */
package com.ixravia.betmobile.entidades;

public class Proxy {
    public  boolean use_proxy = false;
    public  String proxy_host = "";
    public int proxy_port = 0;
}
