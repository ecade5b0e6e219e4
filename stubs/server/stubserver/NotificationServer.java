// Stand-in for the app's backend and notification server, for runs and tests: the TCP push server.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The notification server the app's NotificationService connects to (services/SocketClient).
 * A client introduces itself by writing its device id (the "DeviceToken" the API handed out)
 * with no terminator; a known id is answered "OK". After that every message goes out as one
 * line ("Ping", "Refresh", "DelayRefresh", or JSON {"Id":..,"Msg":..,"AdditionalInfo":..}),
 * and whatever the client writes back ("OK", "Failed", its id again) is kept in received().
 */
class NotificationServer {

    /** A connected client and the device id it gave. */
    private static class Client {
        final Socket socket;
        String deviceId;

        Client(Socket socket) {
            this.socket = socket;
        }
    }

    private final BackendServer backend;
    private ServerSocket listener;
    private final List<Client> clients = new ArrayList<Client>();
    private final List<String> received = new ArrayList<String>();

    NotificationServer(BackendServer backend) {
        this.backend = backend;
    }

    /** Listens on the given port, 0 for a free one. */
    void start(int port) throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        Thread accept = new Thread(new Runnable() {
            public void run() {
                acceptLoop();
            }
        }, "stubserver-notifications");
        accept.setDaemon(true);
        accept.start();
    }

    int getPort() {
        return listener.getLocalPort();
    }

    void stop() {
        try {
            listener.close();
        } catch (IOException ignored) {
        }
        synchronized (clients) {
            for (Client c : clients)
                close(c.socket);
            clients.clear();
        }
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                final Client client = new Client(listener.accept());
                synchronized (clients) {
                    clients.add(client);
                }
                Thread reader = new Thread(new Runnable() {
                    public void run() {
                        readLoop(client);
                    }
                }, "stubserver-notification-client");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException e) {
                // Closed by stop().
            }
        }
    }

    private void readLoop(Client client) {
        try {
            InputStream in = client.socket.getInputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                String text = new String(buffer, 0, n, "UTF-8").trim();
                if (text.length() == 0) continue;
                synchronized (clients) {
                    received.add((client.deviceId != null ? client.deviceId : "?") + ": " + text);
                }
                if (client.deviceId == null) {
                    client.deviceId = text;
                    if (backend.isDeviceToken(text))
                        write(client, "OK");
                }
            }
        } catch (IOException e) {
            // The client went away.
        } finally {
            synchronized (clients) {
                clients.remove(client);
            }
            close(client.socket);
        }
    }

    /**
     * Sends one line to every connected client whose device id is in the list (every client when
     * the list is null) and returns how many got it.
     */
    int send(Collection<String> deviceIds, String line) {
        List<Client> targets = new ArrayList<Client>();
        synchronized (clients) {
            for (Client c : clients)
                if (c.deviceId != null && (deviceIds == null || deviceIds.contains(c.deviceId)))
                    targets.add(c);
        }
        int sent = 0;
        for (Client c : targets)
            if (write(c, line)) sent++;
        return sent;
    }

    /** The device ids of the clients connected now. */
    List<String> connected() {
        List<String> ids = new ArrayList<String>();
        synchronized (clients) {
            for (Client c : clients)
                if (c.deviceId != null) ids.add(c.deviceId);
        }
        return ids;
    }

    List<String> received() {
        synchronized (clients) {
            return new ArrayList<String>(received);
        }
    }

    private boolean write(Client client, String line) {
        try {
            synchronized (client) {
                OutputStream out = client.socket.getOutputStream();
                out.write((line + "\n").getBytes("UTF-8"));
                out.flush();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
