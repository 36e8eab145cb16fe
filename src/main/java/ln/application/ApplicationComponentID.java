/*
 * Identifies a component by its class alone. Ids are equal only when made from the very same Class
 * object, and the hash comes from that class, so two separately created ids act as one map key in
 * Application.
 */
package ln.application;

public final class ApplicationComponentID {

    private final Class<? extends AbstractApplicationComponent> componentClass;

    private ApplicationComponentID(Class<? extends AbstractApplicationComponent> componentClass) {
        this.componentClass = componentClass;
    }

    public static ApplicationComponentID createWithApplicationComponentClass(Class<? extends AbstractApplicationComponent> componentClass) {
        return new ApplicationComponentID(componentClass);
    }

    @Override
    public boolean equals(Object other) {
        // Ids made from the same class are equal, so a started component is found under either.
        return other instanceof ApplicationComponentID && ((ApplicationComponentID) other).componentClass == componentClass;
    }

    @Override
    public int hashCode() {
        return componentClass.hashCode();
    }

}
