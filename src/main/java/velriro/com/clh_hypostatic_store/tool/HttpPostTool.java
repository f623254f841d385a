/*
 * Builds a multipart/form-data POST from text and file parts, each kept in the order they were
 * added. It computes the body's length in advance, so the files stream straight from disk without
 * being buffered. uploadFile blocks on network and disk I/O and reports only through the Handler
 * it is given, on that handler's thread.
 */
package velriro.com.clh_hypostatic_store.tool;

import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import velriro.com.clh_hypostatic_store.model.ResultBean;

/**
 * Multipart/form-data upload. uploadFile sends message 1 (KB written so far) while writing the
 * files, then exactly one of 2 (a ResultBean from the reply's "result") or 0 (failure).
 */
public class HttpPostTool
{
    /**
     * The boundary string must not occur inside any part's content.
     */
    private static final String BOUNDARY = "----HttpPostToolBoundary7d4a6d158c9";

    private final String url;
    /**
     * Insertion order is kept; adding the same name again replaces the earlier value in place.
     */
    private final Map<String, String> textParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    public HttpPostTool(String url)
    {
        this.url = url;
    }

    public void addTextParameter(String name, String value)
    {
        textParams.put(name, value);
    }

    public void addFileParameter(String name, File file)
    {
        fileParams.put(name, file);
    }

    public void uploadFile(Handler handler)
    {
        HttpURLConnection conn = null;
        try
        {
            // Text parts are serialized up front, both to measure them and to write them later in
            // one piece.
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            for (Map.Entry<String, String> e : textParams.entrySet())
            {
                head.write(bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                        + "\"\r\n\r\n" + e.getValue() + "\r\n"));
            }
            // Example: no text parts and one 1000-byte file with a 150-byte header. The closing
            // boundary is 41 bytes, and the CRLF after the file adds 2, so length = 0 + 41 + 150 +
            // 1000 + 2 = 1193.
            long length = head.size() + bytes("--" + BOUNDARY + "--\r\n").length;
            for (Map.Entry<String, File> e : fileParams.entrySet())
            {
                // Each file's size must not change between this measurement and its writing below,
                // because the declared length is fixed.
                length += fileHeader(e.getKey(), e.getValue()).length + e.getValue().length() + 2;
            }

            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            // Fixed-length streaming sends Content-Length and writes the body straight through,
            // instead of buffering it all in memory.
            conn.setFixedLengthStreamingMode(length);

            OutputStream out = conn.getOutputStream();
            // Parts must be written in exactly the order and bytes that were measured above.
            head.writeTo(out);
            long sent = 0;
            byte[] buffer = new byte[8192];
            for (Map.Entry<String, File> e : fileParams.entrySet())
            {
                out.write(fileHeader(e.getKey(), e.getValue()));
                InputStream in = new FileInputStream(e.getValue());
                try
                {
                    int n;
                    while ((n = in.read(buffer)) != -1)
                    {
                        out.write(buffer, 0, n);
                        sent += n;
                        // One progress message goes out after each read, in whole KB rounded. For
                        // example, 8192 bytes gives 8, and 12000 bytes gives round(11.72) = 12.
                        handler.obtainMessage(1, Integer.valueOf((int) Math.round(sent / 1024.0))).sendToTarget();
                    }
                } finally
                {
                    in.close();
                }
                // This CRLF is the extra 2 bytes counted per file in the length.
                out.write(bytes("\r\n"));
            }
            out.write(bytes("--" + BOUNDARY + "--\r\n"));
            out.close();

            // Any status other than 200 is a failure, and the reply body is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                handler.sendEmptyMessage(0);
                return;
            }
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            InputStream in = conn.getInputStream();
            int n;
            while ((n = in.read(buffer)) != -1)
            {
                reply.write(buffer, 0, n);
            }
            in.close();

            Gson gson = new Gson();
            // A body that is not JSON throws inside Gson and ends in the catch, which sends 0. An
            // empty body gives null and is handled on the next line.
            JsonObject json = gson.fromJson(new String(reply.toByteArray(), StandardCharsets.UTF_8), JsonObject.class);
            JsonElement result = json == null ? null : json.get("result");
            ResultBean bean = result == null || !result.isJsonObject() ? null : gson.fromJson(result, ResultBean.class);
            // A missing "result" object, or a file URL that is blank or the text "null", counts as
            // failure.
            if (bean == null || MTools.isEmptyOrNull(bean.getFileUrl()))
            {
                handler.sendEmptyMessage(0);
            } else
            {
                handler.obtainMessage(2, bean).sendToTarget();
            }
        } catch (Exception e)
        {
            // Any exception, from file, network or parsing, ends in exactly one failure message,
            // logged through the app's own Log.
            Log.e("upload failed: " + url, e);
            handler.sendEmptyMessage(0);
        } finally
        {
            if (conn != null)
            {
                // The connection is released on every path, including the early return and the
                // exception path.
                conn.disconnect();
            }
        }
    }

    private static byte[] fileHeader(String name, File file)
    {
        // The filename is the file's own name, and every file part is sent as
        // application/octet-stream.
        return bytes("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
    }

    private static byte[] bytes(String s)
    {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
