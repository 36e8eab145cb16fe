/*
 * Protection domain with no code source or static permissions, whose implies answer comes entirely
 * from the shared security manager.
 */
package ln.application._security;

import java.security.Permission;
import java.security.ProtectionDomain;

public class ApplicationProtectionDomain extends ProtectionDomain {

    private final ApplicationSecurityManager manager;

    public ApplicationProtectionDomain(ApplicationSecurityManager manager) {
        super(null, null);
        this.manager = manager;
    }

    @Override
    public boolean implies(Permission permission) {
        return manager.implies(permission);
    }

}
