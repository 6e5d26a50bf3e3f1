// Stand-in for the app's backend (not available here): a loopback HTTP server for every endpoint of network/AzureAPI.java and the image path.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves POST /api/... (JSON or multipart bodies, answered with a JSON body) and GET /img/... (uploaded
 * images and plain placeholders for the catalogue's image names). State lives in BackendState for the
 * run.
 */
public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final HttpServer mServer;
    private final ExecutorService mExecutor;
    private final BackendState mState = new BackendState();

    private BackendServer(int pPort) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), pPort), 0);
        mExecutor = Executors.newFixedThreadPool(4);
        mServer.setExecutor(mExecutor);
        mServer.createContext("/api/", this::handleApi);
        mServer.createContext("/img/", this::handleImage);
        mServer.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static BackendServer start(int pPort) {
        try {
            return new BackendServer(pPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:8080/ ; the API is under api/ and the images under img/. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** Requests whose cliData names an older app version are answered with code 9001; null turns the check off. */
    public void setMinClientVersion(String pVersion) {
        mState.setMinClientVersion(pVersion);
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) server.setMinClientVersion(args[1]);
        System.out.println(server.getBaseUrl());
        Thread.currentThread().join();
    }

    private void handleApi(HttpExchange pExchange) throws IOException {
        try {
            if (!"POST".equals(pExchange.getRequestMethod())) {
                send(pExchange, 405, "text/plain", new byte[0]);
                return;
            }
            String path = pExchange.getRequestURI().getPath().substring("/api/".length());
            byte[] body = readAll(pExchange.getRequestBody());
            String contentType = pExchange.getRequestHeaders().getFirst("Content-Type");
            JsonObject fields = new JsonObject();
            Map<String, BackendState.Upload> files = new HashMap<>();
            if (contentType != null && contentType.startsWith("multipart/")) {
                parseMultipart(body, contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), fields, files);
            } else if (body.length > 0) {
                JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (json.isJsonObject()) fields = json.getAsJsonObject();
            }
            JsonObject answer = mState.handle(path, fields, files);
            if (answer == null) {
                send(pExchange, 404, "text/plain", new byte[0]);
            } else {
                send(pExchange, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(pExchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void handleImage(HttpExchange pExchange) throws IOException {
        String path = URLDecoder.decode(pExchange.getRequestURI().getRawPath().substring("/img/".length()), "UTF-8");
        byte[] image = mState.image(path);
        if (image == null) {
            send(pExchange, 404, "text/plain", new byte[0]);
        } else {
            send(pExchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", image);
        }
    }

    private static void send(HttpExchange pExchange, int pStatus, String pType, byte[] pBody) throws IOException {
        pExchange.getResponseHeaders().set("Content-Type", pType);
        pExchange.sendResponseHeaders(pStatus, pBody.length == 0 ? -1 : pBody.length);
        try (OutputStream out = pExchange.getResponseBody()) {
            out.write(pBody);
        }
    }

    private static byte[] readAll(InputStream pIn) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = pIn.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /**
     * Parts as Retrofit 1.9 writes them: "--boundary" CRLF, headers, CRLF, content, CRLF, and a closing
     * "--boundary--" with no CRLF after it. Plain parts go into pFields as strings, file parts into pFiles.
     */
    static void parseMultipart(byte[] pBody, String pBoundary, JsonObject pFields, Map<String, BackendState.Upload> pFiles) {
        byte[] delimiter = ("--" + pBoundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(pBody, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < pBody.length && pBody[start] == '-' && pBody[start + 1] == '-') break;
            int next = indexOf(pBody, delimiter, start);
            if (next < 0) break;
            if (start + 1 < next && pBody[start] == '\r' && pBody[start + 1] == '\n') start += 2;
            int end = next >= start + 2 && pBody[next - 2] == '\r' && pBody[next - 1] == '\n' ? next - 2 : next;
            int headerEnd = indexOf(pBody, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd >= 0 && headerEnd + 4 <= end) {
                String headers = new String(pBody, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(pBody, headerEnd + 4, end);
                Matcher name = NAME.matcher(headers);
                Matcher fileName = FILE_NAME.matcher(headers);
                if (name.find()) {
                    if (fileName.find()) {
                        pFiles.put(name.group(1), new BackendState.Upload(fileName.group(1), content));
                    } else {
                        pFields.addProperty(name.group(1), new String(content, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] pData, byte[] pPattern, int pFrom) {
        outer:
        for (int i = pFrom; i <= pData.length - pPattern.length; i++) {
            for (int j = 0; j < pPattern.length; j++) {
                if (pData[i + j] != pPattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
