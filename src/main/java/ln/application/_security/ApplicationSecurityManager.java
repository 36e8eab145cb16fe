/*
 * Security manager that lets most permissions through and gates only a fixed set of restricted
 * names, which it checks against the access-control stack. Per-thread lists can free a thread from
 * all checks or from the exec check, and a list of names lets fork-join worker threads skip those
 * checks. Process execution is handled apart from permissions: a command runs only if a one-time
 * allowance for it exists or the thread is enabled for all executions. The protection domain asks
 * implies about the same restricted names.
 */
package ln.application._security;

import java.security.AccessController;
import java.security.Permission;
import java.security.Policy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ForkJoinWorkerThread;

import ln.base_data.text.Text;
import ln.base_log.Logger;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings({"StaticMethodOnlyUsedInOneClass", "MethodCanBeVariableArityMethod"})
public class ApplicationSecurityManager extends SecurityManager {

    // checkPermission decides for the manager; impliesRestrictedPermission decides for the
    // restricted protection domain.
    private static interface RestrictedPermissionRule {
        default void checkPermission(Permission permission) {
            AccessController.checkPermission(permission);
        }

        boolean impliesRestrictedPermission(Permission permission);
    }

    private static final Permission PROCESS_EXECUTION_PERMISSION = new RuntimePermission("allowProcessExecution");
    private static final Permission SYSTEM_EXIT_PERMISSION = new RuntimePermission("allowSystemExit");
    private static final Permission SET_SECURITY_MANAGER_PERMISSION = new RuntimePermission("setSecurityManager");

    // These are lists rather than sets: a thread added twice needs two removals, so nested enable
    // and disable pairs stay balanced.
    private final List<Thread> allExecutionThreads = Collections.synchronizedList(new ArrayList<Thread>());

    private final List<String> singleExecutionCommands = Collections.synchronizedList(new ArrayList<String>());

    private final List<Thread> permissionFreeThreads = Collections.synchronizedList(new ArrayList<Thread>());

    // Keyed by permission name only, so a permission of any type with one of these names is
    // restricted; filled in the constructor and only read afterwards.
    private final Map<String, RestrictedPermissionRule> restrictedPermissions = new HashMap<>();

    private final List<String> forkJoinAllowedActions = Collections.synchronizedList(new ArrayList<String>());

    public ApplicationSecurityManager() {
        // The manager side of this rule defers to AccessController, while the domain side never
        // implies, so any frame from the restricted domain on the stack makes the check fail.
        RestrictedPermissionRule denyAll = (p) -> false;
        restrictedPermissions.put("setSecurityManager", denyAll);
        restrictedPermissions.put("setPolicy", denyAll);
        restrictedPermissions.put("getSarahAccessBridge", denyAll);
        restrictedPermissions.put("allowProcessExecution", denyAll);
        restrictedPermissions.put("allowSystemExit", denyAll);
        restrictedPermissions.put("suppressAccessChecks", denyAll);
    }

    public void install() {
        Policy.setPolicy(new ApplicationPolicy());
        System.setSecurityManager(this);
    }

    public void uninstall() {
        System.setSecurityManager(null);
    }

    @Override
    public void checkPermission(Permission permission) {
        try {
            // Permission-free threads and fork-join workers holding an allowed name return early;
            // names absent from the table pass without any check.
            if (permissionFreeThreads.contains(Thread.currentThread()) || isAllowedOnForkJoinPool(permission)) return;
        } catch(SecurityException e) {
            throw unwrap(e);
        }

        RestrictedPermissionRule checker = restrictedPermissions.get(permission.getName());
        try {
            if (checker != null) checker.checkPermission(permission);
        } catch(SecurityException e) {
            throw unwrap(e);
        }
    }

    @Override
    public void checkPermission(Permission permission, Object context) {
        checkPermission(permission);
    }

    @Override
    public void checkExit(int status) {
        checkPermission(SYSTEM_EXIT_PERMISSION);
    }

    @Override
    public void checkExec(String cmd) {
        try {
            // remove consumes one matching allowance, so a command allowed once runs once; exec
            // never goes through checkPermission, so permission-free threads get no pass here.
            if (singleExecutionCommands.remove(cmd) || allExecutionThreads.contains(Thread.currentThread())) {
                return;
            }
        } catch(SecurityException e) {
            throw unwrap(e);
        }
        try {
            Logger.fatal(Text.valueOf(String.format("Prohibited execution denied. Command was '%s'", cmd)));
            throw new SecurityException("Not allowed");
        } catch(SecurityException e) {
            throw unwrap(e);
        }
    }

    public void allowSingleExecution(@NotNull String command) {
        // Granting an allowance requires holding allowProcessExecution, itself a restricted name.
        checkPermission(PROCESS_EXECUTION_PERMISSION);
        singleExecutionCommands.add(command);
    }

    public void allowAllExecutionsForCurrentThread(boolean enabled) {
        try {
            checkPermission(PROCESS_EXECUTION_PERMISSION);
            if (enabled) {
                allExecutionThreads.add(Thread.currentThread());
            } else {
                allExecutionThreads.remove(Thread.currentThread());
            }
        } catch(SecurityException e) {
            throw unwrap(e);
        }
    }

    public void allowAllPermissionsForCurrentThread(boolean enabled) {
        try {
            // Lifting every check is as strong as replacing the manager, so the caller must hold
            // that permission.
            checkPermission(SET_SECURITY_MANAGER_PERMISSION);
            if (enabled) {
                permissionFreeThreads.add(Thread.currentThread());
            } else {
                permissionFreeThreads.remove(Thread.currentThread());
            }
        } catch(SecurityException e) {
            throw unwrap(e);
        }
    }

    public void allowActionOnForkJoinPool(@NotNull Permission allowedAction) {
        try {
            // Only a caller that holds the permission can hand it to the workers.
            checkPermission(allowedAction);
            // Unrestricted names already pass everywhere, so only restricted ones are recorded; a
            // name appears once per active grant.
            if (restrictedPermissions.containsKey(allowedAction.getName())) {
                forkJoinAllowedActions.add(allowedAction.getName());
            }
        } catch(SecurityException e) {
            throw unwrap(e);
        }
    }

    public void denyActionPreviousAllowedOnForkJoinPool(@NotNull Permission allowedAction) {
        // Removes a single occurrence and needs no permission, since it only narrows what workers
        // may do.
        forkJoinAllowedActions.remove(allowedAction.getName());
    }

    boolean implies(Permission permission) {
        RestrictedPermissionRule checker = restrictedPermissions.get(permission.getName());
        try {
            // Unrestricted names are implied; every current rule returns false for restricted
            // ones.
            return checker == null || checker.impliesRestrictedPermission(permission);
        } catch(SecurityException e) {
            throw unwrap(e);
        }
    }

    private boolean isAllowedOnForkJoinPool(Permission permission) {
        try {
            // Applies to any fork-join worker, not only those serving the caller that granted the
            // name.
            return forkJoinAllowedActions.contains(permission.getName()) && Thread.currentThread() instanceof ForkJoinWorkerThread;
        } catch(SecurityException e) {
            throw unwrap(e);
        }
    }

    private static SecurityException unwrap(SecurityException e) {
        return e;
    }

}
