/*
 * Wraps the application's security manager as an application component and offers static helpers
 * that find the running component by its ID and forward to its manager. On start the component
 * installs its policy and manager. On stop it removes the manager inside a privileged block. The
 * call helpers lift checks around one callable, withdraw the grant in a finally block, and then
 * rethrow any exception the callable raised.
 */
package ln.application;

import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.util.Optional;
import java.util.concurrent.Callable;

import ln.application._security.ApplicationProtectionDomain;
import ln.application._security.ApplicationSecurityManager;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.DefaultApplicationComponentBuilder;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"StaticMethodOnlyUsedInOneClass", "UnusedReturnValue"})
public final class SecurityManagerApplicationComponent extends AbstractApplicationComponent {

    private static final ApplicationComponentID COMPONENT_ID = ApplicationComponentID.createWithApplicationComponentClass(SecurityManagerApplicationComponent.class);

    public static ApplicationComponentBuilder createApplicationComponentBuilder() {
        return new DefaultApplicationComponentBuilder(COMPONENT_ID, true, SecurityManagerApplicationComponent::new);
    }

    public static SecurityManagerApplicationComponent getInstance() {
        return Application.getApplicationComponent(COMPONENT_ID);
    }

    // Checks against whatever manager is installed, not necessarily this component's; with no
    // manager installed the call does nothing.
    public static void checkPermissionGranted(Permission permission) {
        SecurityManager securityManager = System.getSecurityManager();
        if (securityManager != null) {
            securityManager.checkPermission(permission);
        }
    }

    // Adds one allowance for exactly this command string, and the caller must hold
    // allowProcessExecution; each matching exec consumes one entry, so adding a command twice
    // allows two runs.
    public static void allowSingleExecution(@NotNull String command) {
        Application.<SecurityManagerApplicationComponent>runIfAvailable(COMPONENT_ID, component -> component.securityManager.allowSingleExecution(command));
    }

    public static void allowAllExecutionsForCurrentThread(boolean enabled) {
        Application.<SecurityManagerApplicationComponent>runIfAvailable(COMPONENT_ID, component -> component.securityManager.allowAllExecutionsForCurrentThread(enabled));
    }

    // Runs the callable on the current thread with every check skipped. A checked exception cannot
    // leave the lambda, so it is parked in a one-slot array and rethrown here unchanged after the
    // grant is withdrawn.
    public static <V> Optional<V> callWithoutSecurityManager(Callable<V> callable) throws Exception {
        Exception[] exceptions = new Exception[]{null};
        Optional<V> optional = Application.<SecurityManagerApplicationComponent, V>callIfAvailable(COMPONENT_ID, component -> {
            component.securityManager.allowAllPermissionsForCurrentThread(true);
            try {
                return callable.call();
            } catch (Exception e) {
                exceptions[0] = e;
                return null;
            } finally {
                // The withdrawing call itself needs setSecurityManager, and it passes because the
                // thread is still permission-free at this point.
                component.securityManager.allowAllPermissionsForCurrentThread(false);
            }
        });
        try {
            if (exceptions[0] != null) throw exceptions[0];
            return optional;
        } catch (Exception e) {
            throw unwrap(e);
        }
    }

    // Does not free the current thread: the permission is skipped only on ForkJoinWorkerThread
    // threads, and only if its name is restricted, so the callable must hand its work to a
    // fork-join pool for the grant to matter.
    public static <V> Optional<V> callWithAllowedPermissionOnForkJoinPool(Callable<V> callable, @NotNull Permission permission) throws Exception {
        Exception[] exceptions = new Exception[]{null};
        Optional<V> optional = Application.<SecurityManagerApplicationComponent, V>callIfAvailable(COMPONENT_ID, component -> {
            component.securityManager.allowActionOnForkJoinPool(permission);
            try {
                return callable.call();
            } catch (Exception e) {
                exceptions[0] = e;
                return null;
            } finally {
                // One entry is removed per call, so another caller still inside with the same
                // permission keeps the allowance.
                component.securityManager.denyActionPreviousAllowedOnForkJoinPool(permission);
            }
        });
        try {
            if (exceptions[0] != null) throw exceptions[0];
            return optional;
        } catch (Exception e) {
            throw unwrap(e);
        }
    }

    private final ApplicationSecurityManager securityManager = new ApplicationSecurityManager();
    private final ApplicationProtectionDomain protectionDomain = new ApplicationProtectionDomain(securityManager);

    SecurityManagerApplicationComponent() {
    }

    public ProtectionDomain getRestrictedProtectionDomain() {
        return protectionDomain;
    }

    @Override
    protected void executeStart() {
        // Sets the policy before installing the manager, so that call is not yet subject to the
        // manager's restricted setPolicy check.
        securityManager.install();
    }

    @Override
    @SuppressWarnings("EmptyMethod")
    protected void executePrepareStop() {
    }

    @Override
    protected void executeStop() {
        // Removing the manager needs setSecurityManager, a restricted name checked against the
        // call stack; doPrivileged limits that check to this component's frames and those it
        // calls.
        AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
            securityManager.uninstall();
            return null;
        });
    }

    private static Exception unwrap(Exception e) {
        return e;
    }

}
