/*
 * implies ignores both its arguments and answers true for every domain, so any refusal must come
 * from a domain that decides for itself.
 */
package ln.application._security;

import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;

// The policy ApplicationSecurityManager.install() sets. Ordinary code is granted every permission.
// An ApplicationProtectionDomain overrides implies, so this policy is never asked for it.
class ApplicationPolicy extends Policy {

    @Override
    public boolean implies(ProtectionDomain domain, Permission permission) {
        return true;
    }

}
