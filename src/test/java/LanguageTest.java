/*
 * Tests the launcher's language choice: saving and reading a language in a throwaway Preferences
 * node, falling back when the stored value is unknown, and translating window text with
 * DesktopGameLanguage.text. A third test parses the listed window sources with the system Java
 * compiler, gathers the English literal of each two-argument text call, fails with the list of
 * those missing from the translation table, and requires every table cell to be non-blank.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;

import com.sun.source.tree.LiteralTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.TreeScanner;

/** The interface language: its choice, its fallback and the translation tables. */
class LanguageTest {
    @Test
    void chosenLanguagePersistsAndTranslatesWindowText() throws BackingStoreException {
        // nanoTime in the node name keeps runs apart, and removeNode in finally drops the node
        // even when an assertion fails.
        Preferences settings = Preferences.userRoot().node("wow-launcher-test/" + System.nanoTime());
        try {
            DesktopGameLanguage.save(settings, LauncherLanguage.DE);
            LauncherLanguage language = DesktopGameLanguage.read(settings, "");
            assertEquals(LauncherLanguage.DE, language);
            assertEquals("Übersicht", DesktopGameLanguage.text(language, "Огляд", "Overview"));
            // For a text with no table row the English argument comes back unchanged.
            assertEquals("No such row", DesktopGameLanguage.text(LauncherLanguage.PL, "", "No such row"));
            // For UK the first argument is returned as written.
            assertEquals("Огляд", DesktopGameLanguage.text(LauncherLanguage.UK, "Огляд", "Overview"));
        } finally {
            settings.removeNode();
        }
    }

    @Test
    void unknownStoredLanguageFallsBackToTheLauncherChoice() throws BackingStoreException {
        Preferences settings = Preferences.userRoot().node("wow-launcher-test/" + System.nanoTime());
        try {
            settings.put("language", "xx-YY");
            // An unrecognised stored value gives the same result as LauncherLanguage.read(UK), not
            // the "en" hint; in a child node with nothing stored, the upper-case hint "EN" selects
            // EN.
            assertEquals(LauncherLanguage.read(LauncherLanguage.UK), DesktopGameLanguage.read(settings, "en"));
            assertEquals(LauncherLanguage.EN, DesktopGameLanguage.read(settings.node("fresh"), "EN"));
        } finally {
            settings.removeNode();
        }
    }

    @Test
    void everyWindowTextHasATranslationRow() throws IOException {
        Map<String, String[]> table = LauncherLanguage.load("/locales/rust-wow.tsv", 9);
        // getSystemJavaCompiler returns null on a runtime without a compiler, so this test needs a
        // JDK.
        var compiler = ToolProvider.getSystemJavaCompiler();
        var files = compiler.getStandardFileManager(null, null, null);
        List<Path> sources = List.of("WowLauncher", "WowServers", "WowPatchPanel", "WowShop", "WowNews", "WowLooks",
                "LauncherPromotions").stream().map(name -> Path.of("src/main/java", name + ".java")).toList();
        var task = (JavacTask) compiler.getTask(null, files, null, null, null, files.getJavaFileObjectsFromPaths(sources));
        TreeSet<String> missing = new TreeSet<>();
        new TreeScanner<Void, Void>() {
            // Only unqualified calls match, since a select printed as X.text fails the equals
            // check; calls whose second argument is not a literal are skipped.
            @Override public Void visitMethodInvocation(MethodInvocationTree call, Void unused) {
                // The English text is the second literal of each text("…", "…") call.
                if (call.getMethodSelect().toString().equals("text") && call.getArguments().size() == 2
                        && call.getArguments().get(1) instanceof LiteralTree english
                        && !table.containsKey((String) english.getValue())) missing.add((String) english.getValue());
                // super visits the arguments too, so text calls nested inside other calls are
                // checked as well.
                return super.visitMethodInvocation(call, unused);
            }
        }.scan(task.parse(), null);
        assertTrue(missing.isEmpty(), () -> String.join("\n", missing));
        for (String[] row : table.values()) {
            // row[0] names the failing row in the assertion message.
            for (String value : row) assertTrue(!value.isBlank(), row[0]);
        }
    }
}
