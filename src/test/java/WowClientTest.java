/*
 * WowClient is tested on a fresh temporary folder for each test. The tests cover inspect on a
 * folder with the game executable and Data locale folders, applyRealm writing realmlist.wtf, the
 * any-case child lookup, and validRealm's accepted forms. The tests expect names to match in any
 * case, as with WOW.EXE and data. Locales come back in name order without folders such as
 * Interface. inspect throws IOException when there is no executable file or no locale left.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Game folder, check files and Apply Realmlist, with the realm and folder rules they rest on. */
class WowClientTest {
    @TempDir
    Path root;

    @Test
    void inspectFindsLocalesInOrderAndApplyRealmWritesRealmlist() throws IOException {
        Files.createFile(root.resolve("WOW.EXE"));
        Files.createDirectories(root.resolve("data/ruRU"));
        Files.createDirectories(root.resolve("data/enUS"));
        Files.createDirectories(root.resolve("data/Interface"));
        WowClient.Installation client = WowClient.inspect(root);
        // ruRU was created first, yet enUS is expected first, and Interface is not listed.
        assertEquals(List.of(root.resolve("data/enUS"), root.resolve("data/ruRU")), client.locales());

        WowClient.applyRealm(client.locales().get(0), "logon.example.org");
        // strip() lets the file end either with or without a line break.
        assertEquals("set realmlist logon.example.org", Files.readString(root.resolve("data/enUS/realmlist.wtf")).strip());
    }

    @Test
    void checkFilesNoticesAMissingLocale() throws IOException {
        Files.createFile(root.resolve("Wow.exe"));
        Files.createDirectories(root.resolve("Data/deDE"));
        Path locale = WowClient.inspect(root).locales().get(0);
        // frFR is added before deDE is deleted, so inspect still finds a locale and must return a
        // list without the deleted one.
        Files.createDirectories(root.resolve("Data/frFR"));
        Files.delete(locale);
        assertFalse(WowClient.inspect(root).locales().contains(locale));
        Files.delete(root.resolve("Data/frFR"));
        // With no locale folder left, inspect itself must fail.
        assertThrows(IOException.class, () -> WowClient.inspect(root));
    }

    @Test
    void inspectRefusesAFolderWithoutWowExe() throws IOException {
        Files.createDirectories(root.resolve("Data/enUS"));
        assertThrows(IOException.class, () -> WowClient.inspect(root));
        // A directory named Wow.exe is still refused, so the executable must be a regular file.
        Files.createDirectory(root.resolve("Wow.exe"));
        assertThrows(IOException.class, () -> WowClient.inspect(root));
    }

    @Test
    void childMatchesAnyCaseAndPrefersTheExactName() throws IOException {
        Files.createDirectory(root.resolve("cache"));
        assertEquals(root.resolve("cache"), WowClient.child(root, "Cache"));
        Files.createDirectory(root.resolve("Cache"));
        // The lower-case folder is found when it is the only match, but once the exact name
        // exists, that one is returned.
        assertEquals(root.resolve("Cache"), WowClient.child(root, "Cache"));
        assertNull(WowClient.child(root, "WDB"));
        // A name with no match gives null, while a parent folder that does not exist gives an
        // IOException.
        assertThrows(IOException.class, () -> WowClient.child(root.resolve("absent"), "WDB"));
    }

    @Test
    void realmsAreHostnamesOrIpv4WithoutPortOrBlanks() {
        for (String valid : List.of("logon.example.org", "localhost", "127.0.0.1", "a-b.example", "255.255.255.255")) {
            assertTrue(WowClient.validRealm(valid), valid);
        }
        // These are rejected in order: empty, with a port, with a space, an octet above 255, three
        // parts only, a leading hyphen, a trailing hyphen, an empty label, a trailing dot, and a
        // URL scheme.
        for (String invalid : List.of("", "logon.example.org:3724", "log on.example", "256.1.1.1", "1.2.3",
                "-bad.example", "bad-.example", "a..b", "example.org.", "http://example.org")) {
            assertFalse(WowClient.validRealm(invalid), invalid);
        }
    }
}
