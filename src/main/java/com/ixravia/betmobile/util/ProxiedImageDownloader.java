/*
 * Replaces the image loader's connection step. The proxy setting is read from Main for every
 * connection: when it is off the base downloader does all the work. When it is on, the URL is
 * opened through an HTTP proxy at the configured host and port, with the same timeouts the base
 * class would apply.
 */
package com.ixravia.betmobile.util;

import android.content.Context;
import android.net.Uri;

import com.ixravia.betmobile.Main;
import com.ixravia.betmobile.entidades.Proxy;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

/**
 * The image loader's downloader: while the app's proxy setting is on, images are fetched through
 * it.
 */
public class ProxiedImageDownloader extends BaseImageDownloader {

    public ProxiedImageDownloader(Context context, int connectTimeout, int readTimeout) {
        super(context, connectTimeout, readTimeout);
    }

    @Override
    protected HttpURLConnection createConnection(String url, Object extra) throws IOException {
        Proxy proxy = Main.getInstance().getProxy();
        if (!proxy.use_proxy) {
            return super.createConnection(url, extra);
        }
        // Percent-encodes the URL as the base class does, leaving the characters in
        // ALLOWED_URI_CHARS unchanged so separators such as ":" and "/" survive.
        URL endereco = new URL(Uri.encode(url, ALLOWED_URI_CHARS));
        HttpURLConnection conn = (HttpURLConnection) endereco.openConnection(new java.net.Proxy(
                java.net.Proxy.Type.HTTP, new InetSocketAddress(proxy.proxy_host, proxy.proxy_port)));
        // These are the timeouts given to the constructor, which the base class keeps.
        conn.setConnectTimeout(connectTimeout);
        conn.setReadTimeout(readTimeout);
        return conn;
    }
}
