/*
 * Stand-in for the backend's file server (which can't be had): a multipart POST to an upload address
 * stores the file and answers {"result":{"fileUrl","fileId"}}; a GET of that fileUrl returns the bytes.
 * It answers plain HTTP on one port and HTTPS on another, over the same files.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;

public class UploadServer
{
    private final HttpServer server;
    private final HttpsServer secure;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    public UploadServer(int port, int tlsPort, SSLContext tls) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", tlsPort), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        HttpHandler handler = new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                try
                {
                    if ("POST".equals(exchange.getRequestMethod()))
                    {
                        upload(exchange);
                    } else
                    {
                        download(exchange);
                    }
                } finally
                {
                    exchange.close();
                }
            }
        };
        server.createContext("/", handler);
        secure.createContext("/", handler);
        server.start();
        secure.start();
    }

    public void stop()
    {
        server.stop(0);
        secure.stop(0);
    }

    public void clear()
    {
        files.clear();
    }

    private void upload(HttpExchange exchange) throws IOException
    {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0)
        {
            send(exchange, 400, "text/plain", "multipart/form-data expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so string offsets are byte offsets
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf(boundary);
        while (start >= 0)
        {
            int headerEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + boundary, headerEnd + 4);
            if (headerEnd < 0 || next < 0)
            {
                break;
            }
            String headers = text.substring(start, headerEnd);
            int filenameAt = headers.indexOf("filename=\"");
            if (filenameAt >= 0)
            {
                String filename = headers.substring(filenameAt + 10, headers.indexOf('"', filenameAt + 10));
                int dot = filename.lastIndexOf('.');
                String ext = dot < 0 ? "jpg" : filename.substring(dot + 1).toLowerCase();
                String id = String.valueOf(ids.incrementAndGet());
                files.put(id + "." + ext, Arrays.copyOfRange(body, headerEnd + 4, next));
                String host = exchange.getRequestHeaders().getFirst("Host");
                String scheme = exchange instanceof HttpsExchange ? "https://" : "http://";
                String url = scheme + (host == null ? "127.0.0.1" : host) + "/files/" + id + "." + ext;
                String json = "{\"result\":{\"fileUrl\":\"" + url + "\",\"fileId\":\"" + id + "\"}}";
                send(exchange, 200, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
                return;
            }
            start = next + 2;
        }
        send(exchange, 400, "text/plain", "no file part".getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        byte[] bytes = path.startsWith("/files/") ? files.get(path.substring(7)) : null;
        if (bytes == null)
        {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.endsWith(".jpeg")
                ? "image/jpeg" : "application/octet-stream";
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
        {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
