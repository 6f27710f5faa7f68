/*
 * A plain stand-in for the servers that command devices, for local runs and tests: the DMP
 * management server and gateway, the Modbus, JT808 and HTTP device servers, the DMP server's push
 * endpoint and an LwM2M client. It answers from what it is sent and commands no device.
 * Run with: java stubs/DeviceGateway.java   (listens on 127.0.0.1:18080)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceGateway {

    /** LwM2M resource values by "imei/object/instance/resource". */
    private static final Map<String, String> RESOURCES = new ConcurrentHashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/health", ex -> reply(ex, "ok"));
        // Modbus: the command must be a hex frame.
        server.createContext("/modbus", ex -> {
            String message = param(ex, "msg");
            String frame = field(message, "msg");
            reply(ex, frame != null && frame.matches("([0-9A-Fa-f]{2})+")
                    ? result("0", "Modbus报文已写入" + field(message, "ip"))
                    : result("-1", "不是Modbus报文：" + frame));
        });
        // DMP management server and gateway: the message must name its client.
        server.createContext("/dmp", ex -> reply(ex, sentTo(field(param(ex, "msg"), "client_id"))));
        // JT808: the message is URL-encoded twice and names its terminal.
        server.createContext("/jt808", ex -> reply(ex,
                sentTo(field(URLDecoder.decode(param(ex, "msg"), StandardCharsets.UTF_8), "terminalId"))));
        // HTTP devices: a JSON body naming its client.
        server.createContext("/http", ex -> reply(ex, sentTo(field(body(ex), "client_id"))));
        // The DMP server's push of a message to a connected client.
        server.createContext("/push/mobiledata", ex -> {
            String form = URLDecoder.decode(body(ex), StandardCharsets.UTF_8);
            reply(ex, form.contains("action=NotifyById") ? sentTo(field(form, "client_id")) : result("-1", "未知的推送类型"));
        });
        // LwM2M client: a write stores the value, a read returns it, an execute is acknowledged.
        server.createContext("/lwm2m/", ex -> {
            String path = ex.getRequestURI().getPath().substring("/lwm2m/".length());
            String method = ex.getRequestMethod();
            if ("PUT".equals(method)) {
                String body = body(ex);
                RESOURCES.put(path, "{\"id\":\"" + field(body, "id") + "\",\"value\":\"" + field(body, "value") + "\"}");
                reply(ex, "{\"success\":true}");
            } else if ("GET".equals(method)) {
                String content = RESOURCES.get(path);
                reply(ex, content == null ? "{\"success\":false,\"message\":\"资源不存在\"}"
                        : "{\"success\":true,\"content\":" + content + "}");
            } else {
                reply(ex, "{\"success\":true}");
            }
        });
        server.start();
        System.out.println("DeviceGateway listening on 127.0.0.1:18080");
    }

    private static String sentTo(String client) {
        return client == null ? result("-1", "未指定设备") : result("0", "已下发到" + client);
    }

    private static String result(String code, String info) {
        return "{\"X_RESULTCODE\":\"" + code + "\",\"X_RESULTINFO\":\"" + info.replace("\"", "'") + "\"}";
    }

    /** The text or number value of a JSON field, also when the JSON sits escaped inside a string. */
    private static String field(String json, String name) {
        if (json == null) {
            return null;
        }
        Matcher m = Pattern.compile("\\\\*\"" + name + "\\\\*\"\\s*:\\s*(?:\\\\*\"([^\"\\\\]*)|(-?[0-9.]+))").matcher(json);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static String param(HttpExchange ex, String name) {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
