package com.galtevex.weyiandroid.services;

import com.galtevex.weyiandroid.settings.SettingsManager;
import com.galtevex.weyiandroid.support.Logger2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * The notification service's TCP connection. connect() opens it on its own thread to the host of
 * the NOTIFICATIONSERVERIP setting ("host" or "host:port"; without a port, the port of
 * utils.AppConfig.serverUrl, the notification host's address that the app names), hands the
 * socket to the service, and introduces itself by writing the service's private notification id,
 * which is also what the service resends when the server answers "Failed". Like every message
 * the service writes, it goes out as raw text with no terminator. Whatever the server sends is
 * passed to retrieveTcpMessage, one message per line or per read.
 */
public class SocketClient {

    final NotificationService service;
    /** True from connect() until disconnect() or until the connection is lost. */
    boolean running;
    private Thread thread;
    private Socket socket;

    public SocketClient(NotificationService service) {
        this.service = service;
    }

    public synchronized void connect() {
        if (running) return;
        running = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, "Weyi-NotificationSocket");
        thread.start();
    }

    public synchronized void disconnect() {
        running = false;
        thread = null;
        closeSocket(socket);
        socket = null;
    }

    private void listen() {
        Socket current = new Socket();
        try {
            synchronized (this) {
                if (thread != Thread.currentThread()) return;
                socket = current;
            }
            String address = new SettingsManager(service.getApplicationContext()).getNotificationServerIp();
            String host = address;
            int port = URI.create(com.galtevex.weyiandroid.utils.AppConfig.serverUrl).getPort();
            int colon = address.lastIndexOf(':');
            if (colon > 0 && address.indexOf(':') == colon) {
                host = address.substring(0, colon);
                port = Integer.parseInt(address.substring(colon + 1));
            }
            Logger2.getInstance().log("Connecting Notification Socket to " + host + ":" + port + "...", 'i', "Weyi-NotificationSrv", true);
            current.connect(new InetSocketAddress(host, port), 15000);
            service.socket = current;

            String hello = service.privateNotificationId;
            service.failureMessage = hello;
            if (hello != null) {
                OutputStream out = current.getOutputStream();
                out.write(hello.getBytes("UTF-8"));
                out.flush();
            }

            InputStream in = current.getInputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (isCurrent() && (n = in.read(buffer)) != -1) {
                String[] messages = new String(buffer, 0, n, "UTF-8").split("[\r\n]+");
                for (String message : messages) {
                    if (message.trim().length() > 0)
                        service.retrieveTcpMessage(message.trim());
                }
            }
        } catch (Exception ex) {
            if (isCurrent())
                Logger2.getInstance().log("Notification Socket closed: " + ex, 'w', "Weyi-NotificationSrv", true);
        } finally {
            synchronized (this) {
                // A newer connect() owns the state; only this connection's own end is recorded.
                if (thread == Thread.currentThread()) {
                    running = false;
                    thread = null;
                    socket = null;
                }
            }
            closeSocket(current);
        }
    }

    private synchronized boolean isCurrent() {
        return thread == Thread.currentThread();
    }

    private static void closeSocket(Socket s) {
        if (s == null) return;
        try {
            s.close();
        } catch (IOException ignored) {
            // Already closed.
        }
    }
}
