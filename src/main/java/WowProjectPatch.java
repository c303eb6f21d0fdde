/*
 * Describes one downloadable MPQ from the project configuration and installs it into a client
 * directory after streaming and verifying it. The compact constructor rejects malformed metadata
 * up front, so every instance has a patch-*.mpq name, an https source, a 64-hex SHA-256 and a size
 * of at least 4 bytes. install finds the client directory via WowClient.inspect and checks free
 * space and for an existing active or disabled copy. download then writes and verifies a temporary
 * .part file, which install renames into place; the temporary name is removed in every case.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Set;

/** Downloadable MPQ described by the project configuration. */
record WowProjectPatch(
    String name,
    String filename,
    String detail,
    URI source,
    String checksum,
    long size,
    Category category
) {
    enum Category {GENERAL, REQUIRED, HD, OPTIONAL}
    /**
     * Names reserved for base client patches, compared in lower case so Patch-2.MPQ is refused
     * too.
     */
    private static final Set<String> BASE_PATCHES = Set.of("patch-2.mpq", "patch-3.mpq");
    WowProjectPatch {
        String lowerName = filename.toLowerCase(Locale.ROOT);
        // The name must be patch- plus 1 to 65 letters, digits, underscores or hyphens, starting
        // with a letter or digit, checked case-insensitively, so it holds no path separator; the
        // minimum size matches the four header bytes download reads first.
        if (!lowerName.matches("patch-[a-z0-9][a-z0-9_-]{0,64}\\.mpq")
            || BASE_PATCHES.contains(lowerName)
            || !"https".equals(source.getScheme())
            || source.getHost() == null
            || source.getUserInfo() != null
            || !checksum.matches("[a-f0-9]{64}")
            || size < 4) {
            throw new IllegalArgumentException("Invalid MPQ metadata");
        }
    }

    /**
     * Empty maps to GENERAL; other values match case-insensitively, e.g. hd gives HD, and unknown
     * names make valueOf throw IllegalArgumentException.
     */
    static Category category(String value) {
        return value.isEmpty() ? Category.GENERAL : Category.valueOf(value.toUpperCase(Locale.ROOT));
    }

    /**
     * HD patches also count as OPTIONAL, while GENERAL patches appear only under ALL and PROJECT.
     */
    boolean matches(WowPatches.Filter filter) {
        return switch (filter) {
            case ALL, PROJECT -> true;
            case REQUIRED -> category == Category.REQUIRED;
            case HD -> category == Category.HD;
            case OPTIONAL -> category == Category.OPTIONAL || category == Category.HD;
            case ADDONS -> false;
        };
    }

    /**
     * A lookup failure is reported as occupied, so the name is treated as taken when it cannot be
     * checked.
     */
    boolean occupied(Path root) {
        try {
            return root != null && existing(root);
        } catch (IOException ignored) {
            return true;
        }
    }

    /**
     * Either the active name or its .disabled twin counts, matching how WowPatches names disabled
     * patches.
     */
    private boolean existing(Path root) throws IOException {
        return WowClient.child(root, filename) != null
            || WowClient.child(root, filename + ".disabled") != null;
    }

    /** Commits the MPQ only after every byte and the SHA-256 digest match the project metadata. */
    void install(Path root) throws IOException {
        // The target is the parent of the first locale path that WowClient.inspect reports, not
        // root itself.
        Path client = WowClient.inspect(root).locales().get(0).getParent();
        if (existing(client)) {
            throw new IOException("MPQ already exists");
        }
        if (Files.getFileStore(client).getUsableSpace() < size) {
            throw new IOException("Insufficient disk space");
        }
        // The temporary file is created in the destination directory, so the final move stays
        // within that directory.
        Path partial = Files.createTempFile(client, ".playgame-mpq-", ".part");
        try {
            download(partial);
            // Checked again because a file with the same name may have appeared during the
            // download.
            if (existing(client)) {
                throw new IOException("MPQ already exists");
            }
            Files.move(partial, client.resolve(filename));
        } finally {
            // Runs on every path: after a successful move the temporary name no longer exists,
            // otherwise this discards the partial download.
            Files.deleteIfExists(partial);
        }
    }

    private void download(Path partial) throws IOException {
        var connection = (HttpURLConnection) source.toURL().openConnection();
        // Redirects are not followed, so any 3xx response fails the HTTP 200 check below.
        connection.setInstanceFollowRedirects(false);
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(20_000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("MPQ download unavailable");
            }
            // A length of -1 means no Content-Length header; only a declared length that differs
            // from size is refused early.
            long length = connection.getContentLengthLong();
            if (length >= 0 && length != size) {
                throw new IOException("Unexpected MPQ size");
            }
            var digest = MessageDigest.getInstance("SHA-256");
            try (InputStream in = connection.getInputStream();
                OutputStream out = Files.newOutputStream(partial)) {
                // The stream must start with 'M', 'P', 'Q' and then 0x1A or 0x1B; these bytes are
                // hashed and written too, so the digest covers the whole file.
                byte[] magic = in.readNBytes(4);
                if (magic.length != 4
                    || magic[0] != 'M' || magic[1] != 'P' || magic[2] != 'Q'
                    || magic[3] != 0x1A && magic[3] != 0x1B) {
                    throw new IOException("Invalid MPQ header");
                }
                digest.update(magic);
                out.write(magic);
                long downloaded = magic.length;
                byte[] buffer = new byte[65_536];
                // The running count stops an oversized stream before the extra chunk is written,
                // e.g. with size 1000, a read that brings the total to 1004 throws.
                for (int read; (read = in.read(buffer)) != -1;) {
                    downloaded += read;
                    if (downloaded > size) {
                        throw new IOException("Unexpected MPQ size");
                    }
                    digest.update(buffer, 0, read);
                    out.write(buffer, 0, read);
                }
                // Short downloads and digest mismatches fail here; isEqual compares the raw
                // 32-byte digests, not their hex text.
                if (downloaded != size
                    || !MessageDigest.isEqual(
                        digest.digest(),
                        HexFormat.of().parseHex(checksum))) {
                    throw new IOException("MPQ size or checksum mismatch");
                }
            }
        } catch (NoSuchAlgorithmException error) {
            throw new IOException("SHA-256 unavailable", error);
        } finally {
            // The connection is released on success and on every failure.
            connection.disconnect();
        }
    }
}
