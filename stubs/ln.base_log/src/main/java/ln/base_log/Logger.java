// Stand-in for the maker's Logger: fatal messages go to standard error.
package ln.base_log;

import ln.base_data.text.Text;

public final class Logger {

    private Logger() {
    }

    public static void fatal(Text message) {
        System.err.println("FATAL: " + message);
    }

}
