/*
 * Finds and uses a WoW 3.3.5a client folder: one that holds Wow.exe and a Data folder with at
 * least one locale folder (enUS, deDE, ruRU…). Names are matched case-insensitively, as the
 * Windows client sees them, and links are never followed. applyRealm writes the realm into a
 * locale's realmlist.wtf and launch starts Wow.exe in the client folder.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class WowClient {
    /** A client folder and its Data/<locale> folders, sorted by name. */
    record Installation(Path root, List<Path> locales) {}

    private WowClient() {
    }

    static Installation inspect(Path root) throws IOException {
        Path exe = child(root, "Wow.exe");
        Path data = child(root, "Data");
        if (exe == null || !Files.isRegularFile(exe, LinkOption.NOFOLLOW_LINKS)
                || data == null || !Files.isDirectory(data, LinkOption.NOFOLLOW_LINKS)) {
            throw new IOException("Not a WoW client folder");
        }
        List<Path> locales = new ArrayList<>();
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(data)) {
            for (Path entry : entries) {
                if (entry.getFileName().toString().matches("[a-z]{2}[A-Z]{2}")
                        && Files.isDirectory(entry, LinkOption.NOFOLLOW_LINKS)) locales.add(entry);
            }
        }
        if (locales.isEmpty()) throw new IOException("No locale folder in Data");
        locales.sort(Comparator.comparing(Path::toString));
        return new Installation(root, List.copyOf(locales));
    }

    /** The entry of dir named name in any case, preferring the exact name; null when absent. */
    static Path child(Path dir, String name) throws IOException {
        Path found = null;
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(dir)) {
            for (Path entry : entries) {
                String entryName = entry.getFileName().toString();
                if (entryName.equals(name)) return entry;
                if (found == null && entryName.equalsIgnoreCase(name)) found = entry;
            }
        }
        return found;
    }

    /** A hostname or a dotted IPv4 address, with no port and no blanks. */
    static boolean validRealm(String realm) {
        if (realm == null || realm.length() > 253) return false;
        if (realm.matches("[0-9.]+")) {
            String[] parts = realm.split("\\.", -1);
            if (parts.length != 4) return false;
            for (String part : parts) {
                if (part.isEmpty() || part.length() > 3 || Integer.parseInt(part) > 255) return false;
            }
            return true;
        }
        return realm.matches("(?i)([a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?\\.)*[a-z0-9]([a-z0-9-]{0,61}[a-z0-9])?");
    }

    static void applyRealm(Path locale, String realm) throws IOException {
        Path file = child(locale, "realmlist.wtf");
        Files.writeString(file == null ? locale.resolve("realmlist.wtf") : file,
                "set realmlist " + realm + "\r\n", StandardCharsets.US_ASCII);
    }

    static void launch(Installation installation) throws IOException {
        Path exe = child(installation.root(), "Wow.exe");
        if (exe == null) throw new IOException("Wow.exe missing");
        new ProcessBuilder(exe.toString()).directory(installation.root().toFile()).start();
    }
}
