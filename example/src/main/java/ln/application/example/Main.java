/*
 * Demonstrates the security component from outside. Application.start() installs the manager
 * through SecurityProvider. The named program is then run three times: refused, allowed once
 * through a one-time allowance, and refused again, as the component's tests also show. Then
 * System.exit is refused under the restricted domain, the allowed run's output is printed from the
 * cache, and stopping Application removes the manager.
 */
package ln.application.example;

import java.io.IOException;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;

import ln.application.Application;
import ln.application.SecurityManagerApplicationComponent;
import ln.application.cache.MapBasedCacheContent;

@SuppressWarnings("removal")
public final class Main {

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: Main <program> [arguments...]");
            System.exit(2);
        }
        String commandLine = String.join(" ", args);
        MapBasedCacheContent<String, String> outputs = new MapBasedCacheContent<>(MapBasedCacheContent.Type.DEFAULT);

        Application.start();
        System.out.println("security manager installed: " + (System.getSecurityManager() != null));
        run(args);
        // The allowance is for args[0], the program itself, and the next start of it uses the
        // allowance up.
        SecurityManagerApplicationComponent.allowSingleExecution(args[0]);
        String output = run(args);
        outputs.put(commandLine, output);
        run(args);

        ProtectionDomain restricted = SecurityManagerApplicationComponent.getInstance().getRestrictedProtectionDomain();
        try {
            AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
                // Were this exit not refused, the JVM would end here with status 1 and nothing
                // below would run.
                System.exit(1);
                return null;
            }, new AccessControlContext(new ProtectionDomain[]{restricted}));
        } catch (SecurityException e) {
            System.out.println("System.exit under the restricted domain: refused (" + e.getMessage() + ")");
        }

        System.out.println("cache: " + outputs.toPersistent());
        Application.stop();
        System.out.println("security manager installed: " + (System.getSecurityManager() != null));
    }

    // Runs the program and gives its output, or null when the security manager refuses it.
    private static String run(String[] args) throws IOException, InterruptedException {
        try {
            Process process = new ProcessBuilder(args).redirectErrorStream(true).start();
            String output = new String(process.getInputStream().readAllBytes()).strip();
            // The merged output is read to its end before waitFor, so the child is not left
            // blocked on a pipe nobody drains.
            System.out.println("'" + String.join(" ", args) + "' ran: " + output + " (exit code " + process.waitFor() + ")");
            return output;
        } catch (SecurityException e) {
            System.out.println("'" + String.join(" ", args) + "' refused: " + e.getMessage());
            return null;
        }
    }

}
