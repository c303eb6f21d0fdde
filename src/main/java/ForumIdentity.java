/*
 * Forum sign-in for the launcher. request starts a sign-in with the forum and returns the code the
 * user compares on the forum's confirmation page; await polls the forum until the user confirms
 * there (giving the signed-in identity), refuses, or the sign-in times out. signOut ends the forum
 * session in the background.
 */
import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;

record ForumIdentity(String name, String session) {
    private static final String FORUM = "https://northgate.example/launcher-auth/";
    private static final long TIMEOUT_MILLIS = 10 * 60_000L;

    /** A started sign-in; token is the secret the launcher polls with. */
    record Request(String displayCode, URI browserUrl, String token) {
        ForumIdentity await() throws IOException, InterruptedException {
            long deadline = System.currentTimeMillis() + TIMEOUT_MILLIS;
            while (System.currentTimeMillis() < deadline) {
                Properties answer = LauncherFeed.fetch(FORUM + "poll?request=" + encode(token), 4096);
                switch (answer.getProperty("status", "")) {
                    case "confirmed" -> {
                        return new ForumIdentity(answer.getProperty("name", ""), answer.getProperty("session", ""));
                    }
                    case "pending" -> Thread.sleep(2_000);
                    default -> throw new IOException("Sign-in refused");
                }
            }
            throw new IOException("Sign-in timed out");
        }
    }

    static Request request() throws IOException {
        Properties answer = LauncherFeed.send("POST", FORUM + "start", 4096);
        String token = answer.getProperty("request", ""), code = answer.getProperty("code", "");
        if (token.isEmpty() || code.isEmpty()) throw new IOException("Invalid sign-in answer");
        return new Request(code, URI.create(FORUM + "confirm?code=" + encode(code)), token);
    }

    void signOut() {
        CompletableFuture.runAsync(() -> {
            try {
                LauncherFeed.send("POST", FORUM + "sign-out?session=" + encode(session), 4096);
            } catch (IOException | RuntimeException ignored) {
                // The launcher forgets the identity either way.
            }
        });
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }
}
