/*
 * Part of the STAND-IN for the TSM backend server (see TsmStandIn), not the real thing: its two
 * sockets, in the binary protocol of the project's converters (a type byte, a four-byte length and
 * a JSON body). The script channel (apdu_port) answers ScriptLooper's INIT_CHANNEL, sends the
 * SCRIPTs queued for that secure element, takes each back with the card's responses and ends with
 * CLOSE_CHANNEL. The event channel (event_port) answers INIT_CHANNEL and sends the queued server
 * events as EVENT, each confirmed by EVENT_CONFIRM.
 */
package stubs.tsm;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import ru.telvilor.innovation.tsm.backend.api.model.binary.BinaryProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.ClientResponseConfirm;
import ru.telvilor.innovation.tsm.backend.api.model.client.EventProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.client.InitChannelRequest;
import ru.telvilor.innovation.tsm.backend.api.model.client.VerifiableClientResponse;
import ru.telvilor.innovation.tsm.backend.api.model.se.ApduProtocolMessage;
import ru.telvilor.innovation.tsm.backend.api.model.se.ApduProtocolMessageType;
import ru.telvilor.innovation.tsm.backend.api.model.se.CloseChannelMessage;
import ru.telvilor.innovation.tsm.backend.api.model.se.InitChannelResponse;
import ru.telvilor.innovation.tsm.backend.api.model.se.SecureElementScript;
import ru.telvilor.innovation.tsm.backend.api.service.AbstractProtocolConverter;
import ru.telvilor.innovation.tsm.backend.api.service.event.EventProtocolConverter;

class SocketChannels {

    private final TsmStandIn server;
    private final Map<String, Queue<SecureElementScript>> scripts = new ConcurrentHashMap<>();
    private final List<SecureElementScript> results = new CopyOnWriteArrayList<>();
    private final List<ServerSocket> listening = new CopyOnWriteArrayList<>();

    /** The app's converter reads what the server sends; the stand-in reads what the app sends. */
    private final AbstractProtocolConverter<ApduProtocolMessage> apduIn;
    private final EventProtocolConverter events;

    SocketChannels(TsmStandIn server) {
        this.server = server;
        this.events = new EventProtocolConverter(server.gson);
        this.apduIn = new AbstractProtocolConverter<ApduProtocolMessage>(server.gson) {
            @Override
            protected ApduProtocolMessage innerDecode(byte[] body, byte type) {
                return ApduProtocolMessageType.find(type) == ApduProtocolMessageType.INIT_CHANNEL
                        ? gson.fromJson(new String(body), ru.telvilor.innovation.tsm.backend.api.model.se.InitChannelRequest.class)
                        : gson.fromJson(new String(body), SecureElementScript.class);
            }
        };
    }

    /** Queues a script of hex command APDUs (each expecting 9000) for the secure element of that alias. */
    void queueScript(String alias, String... apdus) {
        queueScript(alias, false, apdus);
    }

    /** A critical script runs with the app's secure element locked for other users. */
    void queueScript(String alias, boolean critical, String... apdus) {
        JsonArray commands = new JsonArray();
        for (int i = 0; i < apdus.length; i++) {
            JsonObject command = new JsonObject();
            command.addProperty("name", "command " + i);
            command.addProperty("data", apdus[i]);
            JsonArray expectations = new JsonArray();
            expectations.add("9000");
            command.add("expectations", expectations);
            commands.add(command);
        }
        JsonObject script = new JsonObject();
        script.add("apduCommands", commands);
        script.addProperty("critical", critical);
        scripts.computeIfAbsent(alias, a -> new ConcurrentLinkedQueue<>())
                .add(server.gson.fromJson(server.through(SecureElementScript.class, script), SecureElementScript.class));
    }

    /** The scripts the app sent back, with its secure element's responses in place of the commands. */
    List<SecureElementScript> scriptResults() {
        return new ArrayList<>(results);
    }

    void start(int apduPort, int eventPort) throws IOException {
        listen(apduPort, this::scriptChannel);
        listen(eventPort, this::eventChannel);
    }

    void stop() {
        for (ServerSocket socket : listening) {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
        listening.clear();
    }

    private interface Channel {
        void run(Socket socket) throws Exception;
    }

    private void listen(int port, Channel channel) throws IOException {
        ServerSocket socket = new ServerSocket(port, 8, InetAddress.getLoopbackAddress());
        listening.add(socket);
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> {
                        try (Socket s = client) {
                            channel.run(s);
                        } catch (Exception e) {
                            TsmStandIn.log("socket on port " + port + " closed: " + e);
                        }
                    }, "tsm stand-in channel " + port).start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "tsm stand-in port " + port);
        accept.setDaemon(true);
        accept.start();
    }

    private <T> T message(Class<T> type, String json) {
        return server.gson.fromJson(server.through(type, JsonParser.parseString(json)), type);
    }

    private void scriptChannel(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        BinaryProtocolMessage init = apduIn.decode(in);
        JsonObject request = server.gson.toJsonTree(init).getAsJsonObject();
        String alias = TsmStandIn.str(request, "secureElementAlias");
        JsonArray credentials = request.has("login") ? request.getAsJsonObject("login").getAsJsonArray("credentials") : null;
        boolean accepted = credentials != null && credentials.size() > 0;
        TsmStandIn.log("script channel INIT_CHANNEL " + request + " -> " + (accepted ? "ACCEPTED" : "REJECTED"));
        write(out, message(InitChannelResponse.class, "{\"initStatus\":\"" + (accepted ? "ACCEPTED" : "REJECTED") + "\"}"));
        if (!accepted) {
            return;
        }
        Queue<SecureElementScript> queue = scripts.getOrDefault(String.valueOf(alias), new ConcurrentLinkedQueue<>());
        for (SecureElementScript script; (script = queue.poll()) != null; ) {
            write(out, script);
            SecureElementScript answered = (SecureElementScript) apduIn.decode(in);
            results.add(answered);
            TsmStandIn.log("script channel SCRIPT answered " + server.gson.toJson(answered));
        }
        write(out, message(CloseChannelMessage.class, "{\"message\":\"no more scripts for " + alias + "\"}"));
    }

    private void eventChannel(Socket socket) throws Exception {
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        if (!(events.decode(in) instanceof InitChannelRequest)) {
            return;
        }
        write(out, message(ru.telvilor.innovation.tsm.backend.api.model.client.InitChannelResponse.class, "{}"));
        while (!socket.isClosed()) {
            VerifiableClientResponse event = server.events.poll(1, TimeUnit.SECONDS);
            if (event != null) {
                server.sent(event);
                write(out, event);
                EventProtocolMessage confirm = events.decode(in);
                if (confirm instanceof ClientResponseConfirm) {
                    server.confirmed(((ClientResponseConfirm) confirm).getVerificationUid());
                }
            }
        }
    }

    private void write(OutputStream out, BinaryProtocolMessage message) throws IOException {
        out.write(events.encode(message));
        out.flush();
    }
}
