/*
 * Runs the network-facing code against an HTTPS server that StubServer starts from the stubs
 * folder once for the class and stops afterwards. Each test gets a fresh temporary client folder
 * holding Wow.exe and Data/enUS, the layout WowClient.inspect asks for. The tests cover AddOn
 * install, update and checksum refusal, that each catalog entry matches its archive under
 * stubs/addons, an MPQ download into Data, forum sign-in confirmed or refused through the confirm
 * form, the sponsored feed with its impression log, and opening a link, checked through
 * browser.log.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpsServer;

/** The jobs that talk to outside servers, against the stand-in server from stubs/. */
class OutsideServersTest {
    private static final Path STUBS = Path.of("stubs");
    private static HttpsServer server;

    @TempDir
    Path client;

    @BeforeAll
    static void startStandIns() throws Exception {
        server = StubServer.start(STUBS);
    }

    @AfterAll
    static void stopStandIns() {
        server.stop(0);
    }

    /**
     * Creates the layout inside the per-test TempDir; createFile throws if Wow.exe exists, so this
     * is called once per test.
     */
    private Path client() throws IOException {
        Files.createDirectories(client.resolve("Data/enUS"));
        Files.createFile(client.resolve("Wow.exe"));
        return client;
    }

    @Test
    void addonInstallsThenUpdatesWithBackup() throws Exception {
        WowAddon omen = WowAddon.CATALOG.get(2);
        Path root = client();
        // There is no Interface folder yet, so inspect reports MISSING; the fresh install then
        // returns null because nothing was backed up.
        assertEquals(WowAddon.Status.MISSING, omen.inspect(root).status());
        assertNull(omen.install(root));
        assertEquals(new WowAddon.Installed(omen.version(), WowAddon.Status.INSTALLED), omen.inspect(root));

        Path toc = root.resolve("Interface/AddOns/Omen/Omen.toc");
        // Overwriting the .toc with an older Version line makes inspect report UPDATE with the
        // version read from the file.
        Files.writeString(toc, "## Title: Omen\n## Version: 3.0.1\n");
        assertEquals(new WowAddon.Installed("3.0.1", WowAddon.Status.UPDATE), omen.inspect(root));
        // The second install moves the old folder into the returned backup, whose Omen/Omen.toc
        // still holds 3.0.1.
        Path backup = omen.install(root);
        assertTrue(Files.readString(backup.resolve("Omen/Omen.toc")).contains("3.0.1"));
        assertEquals(WowAddon.Status.INSTALLED, omen.inspect(root).status());
    }

    @Test
    void addonWithWrongChecksumIsRefusedAndNothingChanges() throws Exception {
        WowAddon recount = WowAddon.CATALOG.get(1);
        // Same archive, size and source, but a checksum that cannot match the served bytes.
        WowAddon forged = new WowAddon(recount.name(), recount.folder(), recount.version(), recount.command(),
                recount.uk(), recount.en(), recount.source(), recount.size(), "0".repeat(64));
        Path root = client();
        assertThrows(IOException.class, () -> forged.install(root));
        // Interface is absent because download fails before addons creates any folder.
        assertFalse(Files.exists(root.resolve("Interface")));
    }

    @Test
    void catalogMatchesItsArchives() throws Exception {
        for (WowAddon addon : WowAddon.CATALOG) {
            // The archive name is the last segment of the source path, looked up under
            // stubs/addons.
            Path archive = STUBS.resolve("addons").resolve(Path.of(addon.source().getPath()).getFileName());
            byte[] bytes = Files.readAllBytes(archive);
            assertEquals(addon.size(), bytes.length, addon.name());
            assertEquals(addon.checksum(), HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes)));
        }
    }

    @Test
    void projectMpqDownloadsIntoData() throws Exception {
        WowProjectPatch patch = new WowProjectPatch("Northgate patch", "patch-northgate.mpq", "",
                URI.create("https://northgate.example/files/patch-northgate.mpq"),
                "9bfd903a0b8c9be5b8133dff9eef5cac39053c1e756bbe63678efc4320c7fb53", 73, WowProjectPatch.Category.REQUIRED);
        Path root = client();
        patch.install(root);
        // The test expects occupied to be true once the MPQ is in Data, and a repeat install to
        // throw.
        assertTrue(Files.readString(root.resolve("Data/patch-northgate.mpq")).startsWith("MPQ"));
        assertTrue(patch.occupied(root.resolve("Data")));
        assertThrows(IOException.class, () -> patch.install(root));
    }

    @Test
    void forumSignInWaitsForConfirmation() throws Exception {
        // request posts to the forum's start address; its browser URL must stay on the forum's
        // host.
        ForumIdentity.Request request = ForumIdentity.request();
        assertTrue(request.browserUrl().toString().startsWith("https://northgate.example/"));
        // Confirming before await means the first poll can already see confirmed.
        confirm(request.displayCode(), "Arthas");
        ForumIdentity identity = request.await();
        assertEquals("Arthas", identity.name());
        // signOut returns at once; its request runs in the background and the test does not wait
        // for it.
        identity.signOut();
    }

    @Test
    void forumSignInRefusedOnTheForumThrows() throws Exception {
        ForumIdentity.Request request = ForumIdentity.request();
        // A refusal gives a status other than pending, so await throws on the next poll instead of
        // waiting out the timeout.
        post("code=" + request.displayCode() + "&answer=refuse");
        assertThrows(IOException.class, request::await);
    }

    @Test
    void sponsoredFeedLoadsAndEachImpressionIsSent() throws Exception {
        List<LauncherPromotions.Ad> ads = LauncherPromotions.parse(LauncherFeed.fetch(
                "https://promo-studio.example/launcher-builder/?sponsored=1&sponsoredGame=wow", 160 * 1024), "wow");
        assertFalse(ads.isEmpty());
        Path log = STUBS.resolve("impressions.log");
        // impression is fire-and-forget, so the test counts log lines first and polls for up to 10
        // seconds; exactly one new line must appear.
        long before = Files.exists(log) ? Files.readAllLines(log).size() : 0;
        LauncherFeed.impression(ads.get(0).impression());
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while ((Files.exists(log) ? Files.readAllLines(log).size() : 0) == before && System.nanoTime() < deadline) {
            Thread.sleep(50);
        }
        assertEquals(before + 1, Files.readAllLines(log).size());
    }

    @Test
    void linksOpenTheBrowser() throws Exception {
        Path log = STUBS.resolve("browser.log");
        // nanoTime makes the address unique, so a line left in the log by an earlier run cannot
        // satisfy the check.
        String address = "https://northgate.example/store/?test=" + System.nanoTime();
        SystemOpen.browse(URI.create(address));
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!(Files.exists(log) && Files.readString(log).contains(address)) && System.nanoTime() < deadline) {
            Thread.sleep(50);
        }
        assertTrue(Files.readString(log).contains(address));
    }

    private static void confirm(String code, String name) throws IOException {
        post("code=" + code + "&name=" + URLEncoder.encode(name, StandardCharsets.UTF_8) + "&answer=confirm");
    }

    /**
     * Posts form text to the confirm address as the forum page would; the code is sent unencoded,
     * while confirm encodes the name.
     */
    private static void post(String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection)
                URI.create("https://northgate.example/launcher-auth/confirm").toURL().openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request, and anything but 200 fails the calling test.
        assertEquals(200, connection.getResponseCode());
    }
}
