/*
 * Reads the current process's name from the procfs cmdline entry of its own pid, decoding each
 * byte as one ISO-8859-1 char and stopping at the first NUL or end of stream. Callers use the
 * single shared INSTANCE, and any failure while opening or reading yields null.
 */
package app.util.process;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ProcessName {
    public static final ProcessName INSTANCE = new ProcessName();

    public final String readCmdline() {
        BufferedReader cmdlineReader = null;

        try {
            FileInputStream fis = new FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline");
            cmdlineReader = new BufferedReader(new InputStreamReader(fis, "iso-8859-1"));
            StringBuilder processName = new StringBuilder();
            while (true) {
                int c = cmdlineReader.read();
                // cmdline separates arguments with NUL, so 0 ends the name before any arguments,
                // and -1 means end of stream; bytes "app:push\0--x" give "app:push".
                if (c <= 0) {
                    String res = processName.toString();
                    return res;
                }

                processName.append((char) c);
            }
        } catch (Exception e) {
            // A missing file, denied access or read error all give null, never a partial name.
            return null;
        } finally {
            // Because this runs after the return, a close failure replaces the already computed
            // result.
            if (cmdlineReader != null) {
                try {
                    cmdlineReader.close();
                } catch (IOException ioE) {
                    // a failing close is passed on to the caller unchecked
                    throw ProcessName.<RuntimeException>rethrow(ioE);
                }
            }

        }
    }

    /**
     * The unchecked cast to T lets a checked IOException escape without a throws clause; erasure
     * means no cast check runs.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
