// Stands in for the Mailgun API: POST {apiUrl}/{domain}/messages as net.sargue's mailgun sends it; keeps each message.
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MailApi {
    public static final class Message {
        public String domain;
        public String from;
        public String to;
        public String subject;
        public String text;
    }

    /** Every message sent, oldest first. */
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    private final Http http;
    public final int port;

    MailApi() throws IOException {
        http = new Http(this::handle);
        port = http.port;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        // No Authorization header is checked here, so any request is accepted, unlike Mailgun,
        // which answers 401 when the basic-auth API key is missing or wrong.
        if (!exchange.getRequestMethod().equals("POST") || path.length < 3 || !path[path.length - 1].equals("messages")) {
            Http.send(exchange, 404, "text/plain", "");
            return;
        }
        Map<String, String> form = Http.form(new String(Http.body(exchange), StandardCharsets.UTF_8));
        Message message = new Message();
        message.domain = path[path.length - 2];
        message.from = form.get("from");
        message.to = form.get("to");
        message.subject = form.get("subject");
        message.text = form.get("text");
        if (message.from == null || message.to == null) {
            JsonObject error = new JsonObject();
            error.addProperty("message", message.from == null ? "'from' parameter is missing" : "'to' parameter is missing");
            Http.json(exchange, 400, error);
            return;
        }
        messages.add(message);
        JsonObject queued = new JsonObject();
        queued.addProperty("id", "<" + messages.size() + "@" + message.domain + ">");
        queued.addProperty("message", "Queued. Thank you.");
        Http.json(exchange, 200, queued);
    }

    void stop() {
        http.stop();
    }
}
