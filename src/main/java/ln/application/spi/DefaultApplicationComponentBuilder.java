/*
 * A builder with a fixed id, an enabled flag and a supplier. build() just calls the supplier, so
 * each call gives whatever the supplier returns. Application calls build() only when isEnabled()
 * is true, so a disabled builder's supplier never runs.
 */
package ln.application.spi;

import java.util.function.Supplier;

import ln.application.AbstractApplicationComponent;
import ln.application.ApplicationComponentID;

public class DefaultApplicationComponentBuilder implements ApplicationComponentBuilder {

    private final ApplicationComponentID applicationComponentID;
    private final boolean enabled;
    private final Supplier<? extends AbstractApplicationComponent> constructor;

    public DefaultApplicationComponentBuilder(ApplicationComponentID applicationComponentID, boolean enabled, Supplier<? extends AbstractApplicationComponent> constructor) {
        this.applicationComponentID = applicationComponentID;
        this.enabled = enabled;
        this.constructor = constructor;
    }

    @Override
    public ApplicationComponentID getApplicationComponentID() {
        return applicationComponentID;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public AbstractApplicationComponent build() {
        return constructor.get();
    }

}
