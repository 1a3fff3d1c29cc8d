// Part of the stand-in for the app's server: the IM node (ImApi.getServerList) that ZhixinIMService reaches at
// "wss://<node>/sub": a WebSocket over TLS (a self-signed certificate made for the run) on 127.0.0.1.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The IM protocol of ZhixinIMService, in binary frames: a 16-byte header (packet length u32, header length u16,
 * version u16, op u32, seq u32, big-endian) and a body. Op 2 heartbeat is answered with op 3; op 12 joins the room
 * of its body "&lt;type&gt;://&lt;roomId&gt;" (an empty body leaves it) and is answered with op 13, whose body is the room
 * when joined and empty when not; op 8 asks the client to (re)send its join; op 9 carries a batch of room messages
 * (each a packet of its own with a JSON body); op 20 tells a connection that the same account connected elsewhere.
 * A connection must carry the session's "Authorization" cookie; a room is joined only by a user who may watch it.
 */
public final class ImSocketServer {
    private static final String GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    private static final String ALIAS = "im";
    private static File keyStoreFile;
    private static File trustStoreFile;
    private static String password;

    private final Store store;
    private final LiveData data;
    private final ServerSocket serverSocket;
    private final List<Connection> connections = new CopyOnWriteArrayList<>();
    private volatile boolean running = true;

    private ImSocketServer(Store store, LiveData data) throws Exception {
        this.store = store;
        this.data = data;
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keyStore().toPath())) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, password.toCharArray());
        // under Robolectric the first provider (Conscrypt) cannot describe every curve SunJSSE lists: SunEC answers first
        java.security.Provider sunEc = java.security.Security.getProvider("SunEC");
        if (sunEc != null && java.security.Security.getProviders()[0] != sunEc) {
            java.security.Security.removeProvider("SunEC");
            java.security.Security.insertProviderAt(sunEc, 1);
        }
        SSLContext context;
        try {
            context = SSLContext.getInstance("TLS", "SunJSSE");
        } catch (Exception e) {
            context = SSLContext.getInstance("TLS");
        }
        context.init(factory.getKeyManagers(), null, null);
        serverSocket = context.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "im-accept");
        accept.setDaemon(true);
        accept.start();
    }

    static ImSocketServer start(Store store, LiveData data) throws Exception {
        return new ImSocketServer(store, data);
    }

    /** The node the app is given: host and port. */
    public String node() {
        return "127.0.0.1:" + serverSocket.getLocalPort();
    }

    public void stop() {
        running = false;
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        for (Connection connection : connections) connection.close();
    }

    // ---- the certificate: made once per run with the JDK's keytool

    private static synchronized File keyStore() throws Exception {
        if (keyStoreFile != null) return keyStoreFile;
        File dir = Files.createTempDirectory("im-tls").toFile();
        dir.deleteOnExit();
        String pass = UUID.randomUUID().toString().replace("-", "");
        File keys = new File(dir, "im-node.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", ALIAS, "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=IP:127.0.0.1", "-storetype", "PKCS12",
                "-keystore", keys.getPath(), "-storepass", pass, "-keypass", pass).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0 || !keys.isFile()) throw new IOException("keytool failed: " + output);
        KeyStore loaded = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys.toPath())) {
            loaded.load(in, pass.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry(ALIAS, loaded.getCertificate(ALIAS));
        File trustFile = new File(dir, "im-node-trust.p12");
        try (OutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, pass.toCharArray());
        }
        keys.deleteOnExit();
        trustFile.deleteOnExit();
        password = pass;
        trustStoreFile = trustFile;
        keyStoreFile = keys;
        return keyStoreFile;
    }

    /** A PKCS12 trust store holding the node's certificate, for a client that is to trust it ({@link #trustStorePassword()}). */
    public static File trustStore() throws Exception {
        keyStore();
        return trustStoreFile;
    }

    public static String trustStorePassword() throws Exception {
        keyStore();
        return password;
    }

    // ---- connections

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Connection connection = new Connection(socket);
                Thread thread = new Thread(connection::serve, "im-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** Sends a room message (a live_room_messages row) to every connection in the room, as an op 9 batch. */
    public void broadcast(String roomId, Map<String, Object> message) {
        byte[] one = packet(5, StubServer.GSON.toJson(message).getBytes(StandardCharsets.UTF_8));
        for (Connection connection : connections) {
            if (roomId != null && roomId.equals(connection.roomId)) connection.send(packet(9, one));
        }
    }

    /** How many connections are in the room. */
    public int online(String roomId) {
        int count = 0;
        for (Connection connection : connections) if (roomId != null && roomId.equals(connection.roomId)) count++;
        return count;
    }

    static byte[] packet(int op, byte[] body) {
        byte[] out = new byte[16 + body.length];
        write(out, 0, 4, out.length);
        write(out, 4, 2, 16);
        write(out, 6, 2, 1);
        write(out, 8, 4, op);
        write(out, 12, 4, 1);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    private static void write(byte[] bytes, int offset, int length, long value) {
        for (int i = length - 1; i >= 0; i--) {
            bytes[offset + i] = (byte) value;
            value >>= 8;
        }
    }

    private static long read(byte[] bytes, int offset, int length) {
        long value = 0;
        for (int i = 0; i < length; i++) value = (value << 8) | (bytes[offset + i] & 0xFF);
        return value;
    }

    private final class Connection {
        final Socket socket;
        OutputStream out;
        Map<String, Object> user;
        volatile String roomId;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void serve() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                out = socket.getOutputStream();
                if (!handshake(in)) {
                    close();
                    return;
                }
                // the same account connected before: that connection is sent off (op 20)
                for (Connection other : connections) {
                    if (Store.same(LiveData.userId(other.user), LiveData.userId(user))) {
                        other.send(packet(20, new byte[0]));
                        other.close();
                    }
                }
                connections.add(this);
                // ask the client for the room it is to be in
                send(packet(8, new byte[0]));
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                while (running) {
                    int first = in.read();
                    if (first < 0) break;
                    int second = in.readUnsignedByte();
                    long length = second & 0x7F;
                    if (length == 126) length = in.readUnsignedShort();
                    else if (length == 127) length = in.readLong();
                    byte[] mask = new byte[4];
                    // A client frame without the mask bit is still read here, though RFC 6455 has
                    // a server close the connection when a client sends an unmasked frame.
                    if ((second & 0x80) != 0) in.readFully(mask);
                    byte[] payload = new byte[(int) length];
                    in.readFully(payload);
                    for (int i = 0; i < payload.length; i++) payload[i] ^= mask[i % 4];
                    int opcode = first & 0x0F;
                    if (opcode == 8) {
                        frame(0x88, payload);
                        break;
                    } else if (opcode == 9) {
                        frame(0x8A, payload);
                    } else if (opcode == 0 || opcode == 1 || opcode == 2) {
                        message.write(payload);
                        if ((first & 0x80) != 0) {
                            if (opcode != 1 || message.size() > 0) onPacket(message.toByteArray());
                            message.reset();
                        }
                    }
                }
            } catch (IOException ignored) {
            } finally {
                close();
            }
        }

        /** Reads the upgrade request; answers 101 to a WebSocket request to /sub with a logged-in session. */
        private boolean handshake(DataInputStream in) throws IOException {
            List<String> lines = new ArrayList<>();
            StringBuilder line = new StringBuilder();
            for (int c; (c = in.read()) >= 0; ) {
                if (c == '\n') {
                    String text = line.toString().trim();
                    if (text.isEmpty()) break;
                    lines.add(text);
                    line.setLength(0);
                } else {
                    line.append((char) c);
                }
            }
            if (lines.isEmpty()) return false;
            String key = null;
            String token = null;
            boolean upgrade = false;
            for (String header : lines.subList(1, lines.size())) {
                int colon = header.indexOf(':');
                if (colon < 0) continue;
                String name = header.substring(0, colon).trim().toLowerCase();
                String value = header.substring(colon + 1).trim();
                if (name.equals("sec-websocket-key")) key = value;
                if (name.equals("upgrade")) upgrade = value.equalsIgnoreCase("websocket");
                if (name.equals("cookie")) {
                    for (String part : value.split(";")) {
                        int eq = part.indexOf('=');
                        if (eq > 0 && part.substring(0, eq).trim().equals("Authorization")) token = part.substring(eq + 1).trim();
                    }
                }
            }
            String[] request = lines.get(0).split(" ");
            // Only the path, the Upgrade header and Sec-WebSocket-Key are checked here; the
            // Connection and Sec-WebSocket-Version headers are not, while RFC 6455 has a server
            // refuse a request that lacks them with an error answer such as 400.
            if (request.length < 2 || !request[1].split("\\?")[0].equals("/sub") || !upgrade || key == null) {
                reply("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                return false;
            }
            user = token == null || token.isEmpty() ? null : store.userByToken(token);
            if (user == null) {
                reply("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\nConnection: close\r\n\r\n");
                return false;
            }
            String accept;
            try {
                accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + GUID).getBytes(StandardCharsets.ISO_8859_1)));
            } catch (Exception e) {
                throw new IOException(e);
            }
            reply("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                    + accept + "\r\n\r\n");
            return true;
        }

        private void reply(String text) throws IOException {
            synchronized (this) {
                out.write(text.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        }

        private void onPacket(byte[] bytes) {
            if (bytes.length < 16) return;
            int op = (int) read(bytes, 8, 4);
            int headerLength = (int) read(bytes, 4, 2);
            String body = new String(bytes, Math.min(headerLength, bytes.length), Math.max(0, bytes.length - headerLength),
                    StandardCharsets.UTF_8).trim();
            if (op == 2) {
                send(packet(3, new byte[0]));
            } else if (op == 12) {
                roomId = null;
                int at = body.indexOf("://");
                String room = at < 0 ? "" : body.substring(at + 3);
                Map<String, Object> sub = room.isEmpty() ? null : store.find("live_subclasses", "room_id", room);
                if (sub != null && data.canWatch(user, sub)) {
                    roomId = room;
                    send(packet(13, room.getBytes(StandardCharsets.UTF_8)));
                } else {
                    send(packet(13, new byte[0]));
                }
            }
        }

        void send(byte[] packet) {
            try {
                frame(0x82, packet);
            } catch (IOException e) {
                close();
            }
        }

        private void frame(int first, byte[] payload) throws IOException {
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(first);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length);
            } else {
                frame.write(127);
                for (int i = 7; i >= 0; i--) frame.write((int) ((long) payload.length >> (8 * i)));
            }
            frame.write(payload);
            synchronized (this) {
                if (out == null) return;
                out.write(frame.toByteArray());
                out.flush();
            }
        }

        void close() {
            connections.remove(this);
            roomId = null;
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}
