/*
 * WowPatches is tested on a temporary folder that serves as Data and, in the last test, as the
 * client root. toggle switches an optional MPQ between its own name and that name with ".disabled"
 * appended. status reports ACTIVE, DISABLED, MISSING or CONFLICT depending on which of the two
 * files exist. moveCache moves the Cache and WDB folders into a backup and returns where they
 * went.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** MPQ toggles and the cache move. */
class WowPatchesTest {
    /**
     * Both are picked by their position in CATALOG, so reordering the catalog changes which
     * patches these tests cover.
     */
    private static final WowPatches.Patch HD = WowPatches.CATALOG.get(1), CORE = WowPatches.CATALOG.get(0);

    @TempDir
    Path data;

    @Test
    void optionalMpqTogglesBetweenActiveAndDisabled() throws IOException {
        Files.createFile(data.resolve(HD.filename()));
        WowPatches.toggle(data, HD);
        assertEquals(WowPatches.Status.DISABLED, WowPatches.status(data, HD));
        assertTrue(Files.exists(data.resolve(HD.filename() + ".disabled")));
        WowPatches.toggle(data, HD);
        assertEquals(WowPatches.Status.ACTIVE, WowPatches.status(data, HD));
    }

    @Test
    void requiredMissingAndConflictingMpqsAreNotToggled() throws IOException {
        Files.createFile(data.resolve(CORE.filename()));
        // The core file is present, yet toggling it must throw, because it is required.
        assertThrows(IOException.class, () -> WowPatches.toggle(data, CORE));
        assertEquals(WowPatches.Status.MISSING, WowPatches.status(data, HD));
        // With neither name present, the status is MISSING and toggle must throw.
        assertThrows(IOException.class, () -> WowPatches.toggle(data, HD));
        Files.createFile(data.resolve(HD.filename()));
        Files.createFile(data.resolve(HD.filename() + ".disabled"));
        // Both names present at once is a CONFLICT, and toggle must refuse rather than overwrite
        // either file.
        assertEquals(WowPatches.Status.CONFLICT, WowPatches.status(data, HD));
        assertThrows(IOException.class, () -> WowPatches.toggle(data, HD));
    }

    @Test
    void clearCacheMovesCacheAndWdbIntoABackup() throws IOException {
        Path root = data;
        Files.createDirectories(root.resolve("Cache/WDB"));
        Files.createDirectories(root.resolve("WDB/enUS"));
        Path backup = WowPatches.moveCache(root);
        // The backup keeps each folder's inner structure under its own name.
        assertTrue(Files.isDirectory(backup.resolve("Cache/WDB")));
        assertTrue(Files.isDirectory(backup.resolve("WDB/enUS")));
        assertFalse(Files.exists(root.resolve("Cache")));
        assertTrue(WowPatches.cacheFolders(root).isEmpty());
        // Once nothing is left to move, moveCache returns null instead of creating an empty
        // backup.
        assertNull(WowPatches.moveCache(root));
    }
}
