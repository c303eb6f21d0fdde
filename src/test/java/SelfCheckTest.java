/*
 * WowLauncher.main is run with --check inside a new URLClassLoader, and whatever it writes to
 * System.out is captured as UTF-8 text. With no wow-project.xml, the output must be the artwork
 * line alone. With VALID, a project summary line follows it. Each broken variant must make main
 * throw an IOException, which reflection wraps in InvocationTargetException. VALID is a Properties
 * XML template with one %s slot, which a test fills with an extra entry or with nothing.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The --check start, with and without a project file on the classpath, and the file's rules. */
class SelfCheckTest {
    /**
     * The expected summary counts servers 1 and 3 as 2 realms, and pack 2 alone as 1 MPQ. Yet only
     * news 1 and 2 are counted, so news 4, which comes after the gap at 3, is left out.
     */
    private static final String VALID = """
            <?xml version="1.0" encoding="UTF-8"?>
            <!DOCTYPE properties SYSTEM "http://java.sun.com/dtd/properties.dtd">
            <properties>
              <entry key="project.id">0123456789abcdef0123456789abcdef</entry>
              <entry key="title">Northgate Realms</entry>
              <entry key="forum">https://northgate.example/forum/</entry>
              <entry key="server.1.name">Northgate x3</entry>
              <entry key="server.1.address">logon.northgate.example</entry>
              <entry key="server.3.address">10.0.0.7</entry>
              <entry key="pack.2.name">Northgate patch</entry>
              <entry key="pack.2.filename">patch-northgate.mpq</entry>
              <entry key="pack.2.url">https://northgate.example/files/patch-northgate.mpq</entry>
              <entry key="pack.2.sha256">9bfd903a0b8c9be5b8133dff9eef5cac39053c1e756bbe63678efc4320c7fb53</entry>
              <entry key="pack.2.size">73</entry>
              <entry key="pack.2.category">hd</entry>
              <entry key="news.1.name">Opening</entry>
              <entry key="news.2.name">Patch day</entry>
              <entry key="news.4.name">Not read after a gap</entry>
              <entry key="store.1.name">Spectral Tiger</entry>
              %s
            </properties>
            """;

    /**
     * Holds the wow-project.xml, and the loader puts this folder first on its path.
     */
    @TempDir
    Path folder;

    @Test
    void demoModePrintsTheArtworkLineOnly() throws Exception {
        // With null, no project file is written, and the output must be exactly this one line with
        // its line break.
        assertEquals("Northgate WoW Launcher 3.3.5a · 1920 × 1080\n", check(null));
    }

    @Test
    void projectModePrintsTheProjectLine() throws Exception {
        // Formatting with an empty string removes the %s slot and adds no entry.
        assertEquals("Northgate WoW Launcher 3.3.5a · 1920 × 1080\n"
                + "Northgate Realms · 2 realm(s), 1 MPQ(s), 2 news post(s), 1 product(s)\n", check(VALID.formatted("")));
    }

    @Test
    void anInvalidProjectFileFails() {
        // Each variant breaks one rule: an upper-case id, a server address with a port, a store
        // URL over http, a transmog URL with user info, a different pack filename, an empty size,
        // or an unknown category.
        for (String broken : new String[] {
                VALID.replace("0123456789abcdef0123456789abcdef", "0123456789ABCDEF0123456789ABCDEF"),
                VALID.formatted("<entry key=\"server.2.address\">realm.example:3724</entry>"),
                VALID.formatted("<entry key=\"store.url\">http://northgate.example/store/</entry>"),
                VALID.formatted("<entry key=\"transmog.url\">https://user@northgate.example/</entry>"),
                VALID.replace("patch-northgate.mpq</entry>", "patch-3.mpq</entry>"),
                VALID.replace(">73<", "><"),
                VALID.replace(">hd<", ">epic<")}) {
            // Reflection wraps whatever main throws, so the test checks the cause and not the
            // thrown type.
            InvocationTargetException error = assertThrows(InvocationTargetException.class, () -> check(broken));
            assertInstanceOf(IOException.class, error.getCause());
        }
    }

    /** Runs main --check in a class loader that sees the given wow-project.xml, as a project build would. */
    private String check(String project) throws Exception {
        if (project != null) Files.writeString(folder.resolve("wow-project.xml"), project);
        // This is the directory or jar that the test's own copy of WowLauncher came from.
        URL classes = WowLauncher.class.getProtectionDomain().getCodeSource().getLocation();
        PrintStream console = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // With the platform loader as parent, no application classes are found by delegation, so
        // WowLauncher and its classes load afresh from these URLs and share no static state with
        // other tests. Resources are searched in URL order, so the temp folder's wow-project.xml
        // wins over any file among the classes.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {folder.toUri().toURL(), classes},
                ClassLoader.getPlatformClassLoader())) {
            // Autoflush is on, and UTF-8 matches the decoding below, so "·" and "×" survive the
            // round trip through bytes.
            System.setOut(new PrintStream(output, true, StandardCharsets.UTF_8));
            // The cast to Object makes invoke pass the array as the single argument, instead of
            // spreading it as the varargs list.
            loader.loadClass("WowLauncher").getMethod("main", String[].class).invoke(null, (Object) new String[] {"--check"});
        } finally {
            // The console is restored in finally even when main throws, so later output reaches
            // the real console.
            System.setOut(console);
        }
        return output.toString(StandardCharsets.UTF_8);
    }
}
