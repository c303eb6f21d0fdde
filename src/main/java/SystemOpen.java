/*
 * Opens an address in the user's browser: through the Desktop API where it supports BROWSE, else
 * through the platform's own opener.
 */
import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.util.Locale;

final class SystemOpen {
    private SystemOpen() {
    }

    static void browse(URI address) throws IOException {
        if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(address);
            return;
        }
        String os = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        String[] command = os.startsWith("windows") ? new String[] {"rundll32", "url.dll,FileProtocolHandler", address.toString()}
                : os.startsWith("mac") ? new String[] {"open", address.toString()}
                : new String[] {"xdg-open", address.toString()};
        // start throws an IOException when the opener cannot be found or started.
        new ProcessBuilder(command).inheritIO().start();
    }
}
