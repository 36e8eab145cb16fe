/*
 * Tests the security manager component through the real Application lifecycle. Each test starts
 * Application, which loads TestProvider through ServiceLoader and installs the manager, and stops
 * it afterwards. Code runs as restricted under doPrivileged with a context holding only the
 * component's restricted domain. The tests cover refusals for that domain, allowances for starting
 * processes, lifting checks for one call, granting a permission to fork-join workers, and checks
 * once the manager is gone.
 */
package ln.application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedAction;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.security.ProtectionDomain;
import java.util.Optional;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ForkJoinPool;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

@SuppressWarnings("removal")
class SecurityManagerApplicationComponentTest {

    private static final Permission EXIT = new RuntimePermission("allowSystemExit");

    // The component's restricted domain, as the only domain on a stack.
    private AccessControlContext restrictedContext;

    @BeforeEach
    void start() {
        Application.start();
        // Taken after start, because getInstance() gives null once Application is stopped.
        restrictedContext = new AccessControlContext(new ProtectionDomain[]{SecurityManagerApplicationComponent.getInstance().getRestrictedProtectionDomain()});
    }

    @AfterEach
    void stop() {
        // Tests that already stopped Application arrive with an empty map, and this stop then has
        // nothing to do.
        Application.stop();
    }

    // Runs the action with the component's restricted domain on the stack.
    private void restricted(Runnable action) {
        // With this context, a check sees the frames down to this doPrivileged plus the restricted
        // domain, so it passes only if that domain holds the permission.
        AccessController.doPrivileged((PrivilegedAction<Void>) () -> {
            action.run();
            return null;
        }, restrictedContext);
    }

    // Runs a call that may throw with the restricted domain on the stack.
    private Object restrictedCall(PrivilegedExceptionAction<?> call) throws PrivilegedActionException {
        // doPrivileged wraps only checked exceptions in PrivilegedActionException; a
        // SecurityException passes through as itself, which the assertions rely on.
        return AccessController.doPrivileged(call, restrictedContext);
    }

    private void checkExitRestricted() {
        restricted(() -> SecurityManagerApplicationComponent.checkPermissionGranted(EXIT));
    }

    @Test
    void startInstallsTheManagerAndStopRemovesIt() {
        assertNotNull(SecurityManagerApplicationComponent.getInstance());
        assertTrue(System.getSecurityManager() instanceof ln.application._security.ApplicationSecurityManager);
        // The disabled builder from TestProvider is never stored, and its throwing supplier never
        // ran.
        assertNull(Application.getApplicationComponent(TestProvider.DISABLED_ID));
        Application.stop();
        assertNull(System.getSecurityManager());
        assertNull(SecurityManagerApplicationComponent.getInstance());
    }

    @Test
    void restrictedDomainIsRefusedExitAndSecurityManager() {
        assertThrows(SecurityException.class, () -> restricted(() -> System.exit(1)));
        assertThrows(SecurityException.class, () -> restricted(() -> System.setSecurityManager(null)));
        // The restricted domain is not refused everything: this permission passes.
        restricted(() -> SecurityManagerApplicationComponent.checkPermissionGranted(new RuntimePermission("getClassLoader")));
        assertNotNull(System.getSecurityManager());
    }

    @Test
    void processExecutionNeedsAnAllowance() throws Exception {
        ProcessBuilder process = new ProcessBuilder("true");
        // Refused even outside the restricted domain, because no allowance has been given yet.
        assertThrows(SecurityException.class, process::start);
        SecurityManagerApplicationComponent.allowSingleExecution("true");
        assertEquals(0, process.start().waitFor());
        // The start before used up the single allowance, so the same command is refused again.
        assertThrows(SecurityException.class, process::start);

        SecurityManagerApplicationComponent.allowAllExecutionsForCurrentThread(true);
        assertEquals(0, process.start().waitFor());
        assertEquals(0, process.start().waitFor());
        SecurityManagerApplicationComponent.allowAllExecutionsForCurrentThread(false);
        assertThrows(SecurityException.class, process::start);
    }

    @Test
    void callWithoutSecurityManagerLiftsChecksOnlyInsideTheCall() throws Exception {
        assertEquals(Optional.of("inside"), SecurityManagerApplicationComponent.callWithoutSecurityManager(() -> {
            // Passes here, though the same check throws once the call is over.
            checkExitRestricted();
            return "inside";
        }));
        assertThrows(SecurityException.class, this::checkExitRestricted);

        IOException thrown = new IOException("thrown");
        // A checked exception from the callable reaches the caller as the same instance,
        // unwrapped.
        assertSame(thrown, assertThrows(IOException.class, () -> SecurityManagerApplicationComponent.callWithoutSecurityManager(() -> {
            throw thrown;
        })));
        // Code under the restricted domain cannot lift its own checks.
        assertThrows(SecurityException.class, () -> restrictedCall(() -> SecurityManagerApplicationComponent.callWithoutSecurityManager(() -> null)));
        assertThrows(SecurityException.class, this::checkExitRestricted);

        Application.stop();
        assertEquals(Optional.empty(), SecurityManagerApplicationComponent.callWithoutSecurityManager(() -> "not started"));
    }

    @Test
    void forkJoinWorkersGetTheAllowedPermissionOnlyInsideTheCall() throws Exception {
        // A pool of its own, made before the call; its worker still gets the allowance during the
        // call and loses it afterwards.
        ForkJoinPool pool = new ForkJoinPool(1);
        try {
            Callable<Boolean> check = () -> {
                checkExitRestricted();
                return true;
            };
            assertEquals(Optional.of(true), SecurityManagerApplicationComponent.callWithAllowedPermissionOnForkJoinPool(() -> {
                // Only fork-join worker threads get the allowance, not the calling thread.
                assertThrows(SecurityException.class, check::call);
                return pool.submit(check).get();
            }, EXIT));
            // After the call the pool's worker is refused again; get() gives the task's
            // SecurityException as the cause of an ExecutionException.
            ExecutionException refused = assertThrows(ExecutionException.class, () -> pool.submit(check).get());
            assertTrue(refused.getCause() instanceof SecurityException);
            // Nor can it hand a restricted permission to the workers.
            assertThrows(SecurityException.class, () -> restrictedCall(() -> SecurityManagerApplicationComponent.callWithAllowedPermissionOnForkJoinPool(() -> pool.submit(check).get(), EXIT)));
        } finally {
            // Shut down in finally, so the worker thread does not outlive a failed assertion.
            pool.shutdown();
        }
    }

    @Test
    void checkPermissionGrantedChecksOnlyWhileTheManagerIsInstalled() {
        assertThrows(SecurityException.class, this::checkExitRestricted);
        Application.stop();
        // With the manager removed, the same check passes without an exception.
        checkExitRestricted();
    }

}
