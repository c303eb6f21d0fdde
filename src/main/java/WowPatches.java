/*
 * Tracks a fixed catalog of client MPQ patches and reports each one as present, renamed aside with
 * a .disabled suffix, absent, or present under both names. It can also flip optional patches
 * between those two names. status and toggle resolve names under a client root through
 * WowClient.child and count only regular, non-symlinked files. toggle reads status first and
 * refuses anything but a clean ACTIVE or DISABLED state. moveCache uses cacheFolders to find the
 * Cache and WDB directories and moves them into a temporary backup inside the root, undoing
 * partial moves on failure.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class WowPatches {
    /**
     * Patch list filters, each carrying a Ukrainian and an English label.
     */
    enum Filter {
        ALL("Усі патчі", "All patches"),
        REQUIRED("Обов’язкові", "Required"),
        HD("HD-текстури та моделі", "HD textures and models"),
        OPTIONAL("Опціональні", "Optional"),
        ADDONS("Адони", "AddOns"),
        PROJECT("MPQ проєкту", "Project MPQs");

        final String uk;
        final String en;

        Filter(String uk, String en) {
            this.uk = uk;
            this.en = en;
        }
    }

    enum Status {
        MISSING,
        ACTIVE,
        DISABLED,
        CONFLICT
    }

    record Patch(
        String filename,
        String uk,
        String en,
        boolean required,
        WowIcon icon
    ) {
        /**
         * Catalog patches are split only by the required flag: HD and OPTIONAL both select every
         * non-required entry, while ADDONS and PROJECT never select a catalog patch.
         */
        boolean matches(Filter filter) {
            return switch (filter) {
                case ALL -> true;
                case REQUIRED -> required;
                case HD, OPTIONAL -> !required;
                case ADDONS, PROJECT -> false;
            };
        }
    }

    /**
     * Immutable list that toggle also treats as an allow-list, so only records equal to one of
     * these entries can be renamed.
     */
    static final List<Patch> CATALOG = List.of(
        new Patch(
            "patch-UA-Core.mpq",
            "Основний патч проєкту",
            "Core project patch",
            true,
            WowIcon.NEWS
        ),
        new Patch(
            "patch-Z-HD-Models.mpq",
            "HD-моделі персонажів та обладунків",
            "HD character models and armor",
            false,
            WowIcon.GEAR
        ),
        new Patch(
            "patch-W-Environment.mpq",
            "Покращені текстури світу та води",
            "Enhanced world and water textures",
            false,
            WowIcon.FOLDER
        ),
        new Patch(
            "patch-UA-Localization.mpq",
            "Локалізація проєкту",
            "Project localization",
            true,
            WowIcon.NEWS
        )
    );

    private WowPatches() {
        // Utility class.
    }

    /**
     * When both patch-UA-Core.mpq and patch-UA-Core.mpq.disabled exist the result is CONFLICT; a
     * null root makes file return null for both names, so the result is MISSING.
     */
    static Status status(Path root, Patch patch) {
        boolean active = file(root, patch.filename) != null;
        boolean disabled = file(root, patch.filename + ".disabled") != null;
        if (active && disabled) {
            return Status.CONFLICT;
        }
        if (active) {
            return Status.ACTIVE;
        }
        return disabled ? Status.DISABLED : Status.MISSING;
    }

    static void toggle(Path root, Patch patch) throws IOException {
        // Required patches and records not in CATALOG are rejected before the file system is
        // touched.
        if (patch.required || !CATALOG.contains(patch)) {
            throw new IOException("Patch cannot be disabled");
        }
        Status current = status(root, patch);
        // MISSING has nothing to rename and CONFLICT would rename onto an existing file, so both
        // are refused.
        if (current != Status.ACTIVE && current != Status.DISABLED) {
            throw new IOException("Ambiguous patch state");
        }

        String source = patch.filename;
        String target = patch.filename + ".disabled";
        // For a disabled patch the rename runs the other way, e.g. patch-Z-HD-Models.mpq.disabled
        // back to patch-Z-HD-Models.mpq.
        if (current == Status.DISABLED) {
            String swap = source;
            source = target;
            target = swap;
        }
        Path sourceFile = file(root, source);
        // State is checked again right before the move: the source must still be a regular file
        // and nothing of any kind may already sit under the target name.
        if (sourceFile == null || WowClient.child(root, target) != null) {
            throw new IOException("Patch path changed");
        }
        // Files.move without REPLACE_EXISTING throws if the target name exists when the move runs.
        Files.move(sourceFile, root.resolve(target));
    }

    /**
     * Returns at most the Cache and WDB directories, in that order, and only those that are real
     * directories rather than symlinks; a null root yields an empty list.
     */
    static List<Path> cacheFolders(Path root) throws IOException {
        if (root == null) {
            return List.of();
        }
        var folders = new ArrayList<Path>(2);
        for (String name : List.of("Cache", "WDB")) {
            Path candidate = WowClient.child(root, name);
            if (candidate != null && Files.isDirectory(candidate, LinkOption.NOFOLLOW_LINKS)) {
                folders.add(candidate);
            }
        }
        return List.copyOf(folders);
    }

    /** Moves the cache folders into a temporary backup directory, rolling back on failure. */
    static Path moveCache(Path root) throws IOException {
        List<Path> folders = cacheFolders(root);
        // A null result means no cache folder existed and no backup directory was created.
        if (folders.isEmpty()) {
            return null;
        }
        Path backup = Files.createTempDirectory(root, "PlayGame-cache-");
        var moved = new ArrayList<Path>();
        try {
            for (Path folder : folders) {
                // Each folder keeps its own name inside the backup, so Cache ends up at
                // backup/Cache.
                Files.move(folder, backup.resolve(folder.getFileName()));
                moved.add(folder);
            }
            return backup;
        } catch (IOException error) {
            // Only folders already moved are put back; each failed move-back is attached to the
            // original error as suppressed.
            for (Path folder : moved) {
                try { Files.move(backup.resolve(folder.getFileName()), folder); }
                catch (IOException rollback) { error.addSuppressed(rollback); }
            }
            // The backup is deleted only when every rollback worked, because otherwise it still
            // holds cache data.
            if (error.getSuppressed().length == 0) {
                Files.deleteIfExists(backup);
            }
            throw error;
        }
    }

    /**
     * Lookup failures from WowClient.child are treated as absence, so status never throws.
     */
    private static Path file(Path root, String name) {
        if (root == null) {
            return null;
        }
        try {
            Path candidate = WowClient.child(root, name);
            return candidate != null
                && Files.isRegularFile(candidate, LinkOption.NOFOLLOW_LINKS)
                ? candidate
                : null;
        } catch (IOException ignored) {
            return null;
        }
    }
}
