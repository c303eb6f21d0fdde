/*
 * Small HTTP client for the launcher's web services. fetch reads a properties document with
 * timeouts, a size cap and UTF-8 text; impression reports one sponsored impression in the
 * background and never blocks or throws.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

final class LauncherFeed {
    private LauncherFeed() {
    }

    static Properties fetch(String url, int maxBytes) throws IOException {
        return send("GET", url, maxBytes);
    }

    /** Sends a request without a body and reads the answer as properties. */
    static Properties send(String method, String url, int maxBytes) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) URI.create(url).toURL().openConnection();
        connection.setRequestMethod(method);
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(15_000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + connection.getResponseCode());
            byte[] body;
            try (InputStream in = connection.getInputStream()) {
                body = in.readNBytes(maxBytes + 1);
            }
            if (body.length > maxBytes) throw new IOException("Response too large");
            Properties values = new Properties();
            values.load(new StringReader(new String(body, StandardCharsets.UTF_8)));
            return values;
        } finally {
            connection.disconnect();
        }
    }

    /** One impression is one impression address. */
    static String impressionKey(String impressionUrl) {
        return URI.create(impressionUrl).normalize().toString();
    }

    static void impression(String impressionUrl) {
        CompletableFuture.runAsync(() -> {
            try {
                fetch(impressionUrl, 4096);
            } catch (IOException | RuntimeException ignored) {
                // A lost impression is not reported to the user.
            }
        });
    }
}
