/*
 * The Play-Game.org AddOns that the updater offers for the 3.3.5a client, each with its slash
 * command. inspect reads the installed copy's .toc under Interface/AddOns; install downloads the
 * archive, checks its size and SHA-256, unpacks it and keeps a replaced version in a backup
 * folder. Nothing in the client changes until the download has passed both checks.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A catalog entry: folder is both the directory name under Interface/AddOns and the stem of its
 * .toc file, version is the text the installed .toc must report to count as INSTALLED, and size
 * and checksum are the exact byte count and hex SHA-256 that download demands of the archive at
 * source.
 */
record WowAddon(String name, String folder, String version, String command, String uk, String en,
                URI source, long size, String checksum) {
    /**
     * MISSING when there is no AddOns folder or no entry named folder; CONFLICT when that entry
     * exists but yields no version (not a directory, no .toc, no Version line, or a read error);
     * otherwise INSTALLED or UPDATE by exact string equality, so an installed newer version also
     * reads as UPDATE.
     */
    enum Status {INSTALLED, UPDATE, MISSING, CONFLICT}

    /** version is the installed one, null when none could be read. */
    record Installed(String version, Status status) {}

    /**
     * Base address that each catalog archive name is appended to.
     */
    private static final String SOURCE = "https://play-game.org/addons/wotlk/";

    /**
     * Fixed, ordered list; the tests pick entries by index (1 and 2), so reordering changes which
     * AddOn they exercise.
     */
    static final List<WowAddon> CATALOG = List.of(
            new WowAddon("Deadly Boss Mods", "DBM-Core", "4.52", "/dbm",
                    "Таймери та попередження босів у рейдах", "Raid boss timers and warnings",
                    URI.create(SOURCE + "DBM-Core-4.52.zip"), 474,
                    "49ea14212e895624be6e51edd5a0a1e5535a83d24ea3f0a91390e04aac4289e3"),
            new WowAddon("Recount", "Recount", "4.0.2", "/recount",
                    "Лічильник шкоди та лікування", "Damage and healing meter",
                    URI.create(SOURCE + "Recount-4.0.2.zip"), 447,
                    "63752eab6ebfffa94b086868ba86735496434b699ed503670c6acaf401278497"),
            new WowAddon("Omen", "Omen", "3.0.9", "/omen",
                    "Монітор загрози", "Threat meter",
                    URI.create(SOURCE + "Omen-3.0.9.zip"), 413,
                    "e18649d248bae6b18fd11bad338cf3a5d1d3bdfae72265f123f994387a81bdde"),
            new WowAddon("AtlasLoot Enhanced", "AtlasLoot", "5.11.04", "/atlasloot",
                    "Здобич підземель і рейдів", "Dungeon and raid loot tables",
                    URI.create(SOURCE + "AtlasLoot-5.11.04.zip"), 489,
                    "da8fb71fc4644dfc8816f9008ea94a6d64019a3d5d3a0b0de5713886b522055a"),
            new WowAddon("Bartender4", "Bartender4", "4.4.2", "/bt4",
                    "Гнучкі панелі дій", "Flexible action bars",
                    URI.create(SOURCE + "Bartender4-4.4.2.zip"), 477,
                    "9aff52c078898ef827368a95cf5a4b170bbc535b37d4e1f0aa5307a08c91791d"));

    /**
     * Never throws: an IOException while locating or reading ends as CONFLICT, and addons is
     * called with create false so inspecting never creates folders.
     */
    Installed inspect(Path root) {
        try {
            Path addons = root == null ? null : addons(root, false);
            Path installed = addons == null ? null : WowClient.child(addons, folder);
            if (installed == null) return new Installed(null, Status.MISSING);
            Path toc = Files.isDirectory(installed, LinkOption.NOFOLLOW_LINKS) ? WowClient.child(installed, folder + ".toc") : null;
            String found = null;
            if (toc != null && Files.isRegularFile(toc, LinkOption.NOFOLLOW_LINKS)) {
                // ISO-8859-1 decodes any byte, so an oddly encoded .toc still reads; when several
                // Version lines exist the last one wins.
                for (String line : Files.readAllLines(toc, StandardCharsets.ISO_8859_1)) {
                    // substring(11) drops exactly the 11-character prefix, so "## Version: 3.0.1"
                    // gives "3.0.1" after strip.
                    if (line.startsWith("## Version:")) found = line.substring(11).strip();
                }
            }
            if (found == null || found.isEmpty()) return new Installed(null, Status.CONFLICT);
            return new Installed(found, found.equals(version) ? Status.INSTALLED : Status.UPDATE);
        } catch (IOException error) {
            return new Installed(null, Status.CONFLICT);
        }
    }

    /** Returns the backup folder of the replaced version, or null for a fresh install. */
    Path install(Path root) throws IOException {
        // The archive is fully checked here, before anything on disk is touched; a size or
        // checksum mismatch throws before addons creates Interface/AddOns.
        byte[] archive = download();
        Path addons = addons(root, true);
        // Staging is created in Interface, beside AddOns, rather than in the system temp folder,
        // so the unpacked folder is moved within the same parent tree.
        Path staging = Files.createTempDirectory(addons.getParent(), ".playgame-addon-");
        try {
            try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(archive))) {
                for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
                    // Each entry name is resolved and normalized; a name such as "../x" normalizes
                    // outside staging and aborts the whole install before AddOns changes.
                    Path target = staging.resolve(entry.getName()).normalize();
                    if (!target.startsWith(staging)) throw new IOException("Invalid AddOn archive entry");
                    if (entry.isDirectory()) {
                        Files.createDirectories(target);
                    } else {
                        // Parent folders are created here because an archive need not list
                        // directory entries before its files.
                        Files.createDirectories(target.getParent());
                        // Copies only the current entry, as reads from ZipInputStream end at the
                        // entry's end; copy fails if the target exists, so a duplicate file name
                        // aborts the install.
                        Files.copy(zip, target);
                    }
                }
            }
            // The archive must hold a top-level directory named folder (found in any case); any
            // other top-level entries are discarded with staging.
            Path unpacked = WowClient.child(staging, folder);
            if (unpacked == null || !Files.isDirectory(unpacked, LinkOption.NOFOLLOW_LINKS)) {
                throw new IOException("AddOn archive without " + folder);
            }
            // current is the existing installation in any case; it is moved whole into a new temp
            // folder beside AddOns, which is returned and not deleted here.
            Path current = WowClient.child(addons, folder), backup = null;
            if (current != null) {
                backup = Files.createTempDirectory(addons.getParent(), "PlayGame-addons-");
                Files.move(current, backup.resolve(current.getFileName()));
            }
            try {
                // The new copy always lands under the catalog spelling of folder, so an old folder
                // with different case is replaced by the exact name.
                Files.move(unpacked, addons.resolve(folder));
            } catch (IOException error) {
                // Puts the replaced version back, so a failed move leaves the client as it was.
                if (backup != null) Files.move(backup.resolve(current.getFileName()), current);
                throw error;
            }
            // null when nothing was replaced, which is how a caller tells a fresh install from an
            // update.
            return backup;
        } finally {
            // Runs on success and failure alike; reverse path order deletes children before their
            // parents, and after a successful move only the emptied staging folder is left.
            try (Stream<Path> leftovers = Files.walk(staging)) {
                for (Path path : leftovers.sorted(Comparator.reverseOrder()).toList()) Files.deleteIfExists(path);
            }
        }
    }

    /** Interface/AddOns under the client folder, found in any case; created only when asked. */
    private static Path addons(Path root, boolean create) throws IOException {
        // Walks Interface then AddOns one level at a time; with create false the first absent
        // level returns null, with create true each absent level is made with the exact spelling.
        Path result = root;
        for (String name : List.of("Interface", "AddOns")) {
            Path next = WowClient.child(result, name);
            if (next == null && !create) return null;
            result = next == null ? Files.createDirectory(result.resolve(name)) : next;
        }
        return result;
    }

    private byte[] download() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) source.toURL().openConnection();
        // Redirects are not followed, so any answer other than 200 from source itself fails the
        // download.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(20_000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) throw new IOException("AddOn download unavailable");
            byte[] archive;
            try (InputStream in = connection.getInputStream()) {
                // Reads at most size + 1 bytes: for Omen's 413 that is 414, so a longer body fails
                // the length test without being read in full; the cap below Integer.MAX_VALUE
                // keeps the int cast and the array in range.
                archive = in.readNBytes((int) Math.min(Integer.MAX_VALUE - 8, size + 1));
            }
            // Both checks must pass; parseHex turns the 64 hex characters into the 32 bytes that
            // isEqual compares with the digest.
            if (archive.length != size || !MessageDigest.isEqual(MessageDigest.getInstance("SHA-256").digest(archive),
                    HexFormat.of().parseHex(checksum))) {
                throw new IOException("AddOn size or checksum mismatch");
            }
            return archive;
        } catch (NoSuchAlgorithmException error) {
            throw new IOException("SHA-256 unavailable", error);
        } finally {
            connection.disconnect();
        }
    }
}
