/*
 * Looks are saved and loaded through a Preferences node named from System.nanoTime, so each test
 * instance gets its own node, and forget() removes it afterwards. A fresh node loads four default
 * looks. Saved own looks follow them from index 4, and the id just saved becomes the active one.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Transmog looks: new, rename and the stored list. */
class WowLooksTest {
    private final Preferences settings = Preferences.userRoot().node("wow-launcher-test/" + System.nanoTime());

    @AfterEach
    void forget() throws BackingStoreException {
        settings.removeNode();
    }

    @Test
    void newLookIsSavedActiveAndRenameKeepsIt() {
        WowLooks.Look frost = WowLooks.load(settings).get(0);
        String id = WowLooks.save(settings, frost, "Frost knight", false);
        assertEquals(id, settings.get("active-look", ""));
        WowLooks.Look own = WowLooks.load(settings).get(4);
        // The new look takes the given name for both of its name fields, and it copies the tile of
        // the look it came from.
        assertEquals(new WowLooks.Look(id, WowLooks.Category.OWN, frost.tile(), "Frost knight", "Frost knight",
                "Власний образ", "Custom look"), own);

        // Saving an own look again returns its id and replaces it, so the count stays at five and
        // only the name changes.
        assertEquals(id, WowLooks.save(settings, own, "Frost lord", true));
        assertEquals(5, WowLooks.load(settings).size());
        assertEquals("Frost lord", WowLooks.load(settings).get(4).en());
        // Editing a default look makes a new own look instead of changing the default.
        assertNotEquals(frost.id(), WowLooks.save(settings, frost, "Copy", true));
        assertEquals(6, WowLooks.load(settings).size());
    }

    @Test
    void storedLooksWithoutNameOrWithAnUnknownTileAreSkipped() {
        // Three invalid stored looks: one without a name, one with tile 9, and one without a tile.
        settings.node("looks/blank").putInt("tile", 1);
        settings.node("looks/tile9").put("name", "Nine");
        settings.node("looks/tile9").putInt("tile", 9);
        settings.node("looks/notile").put("name", "None");
        // All three are skipped, which leaves only the four defaults.
        assertEquals(4, WowLooks.load(settings).size());
    }
}
