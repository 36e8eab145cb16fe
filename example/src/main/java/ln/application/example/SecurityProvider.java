/*
 * Gives Application a single builder, the one SecurityManagerApplicationComponent makes, so
 * Application.start() installs the security manager; module-info registers this class as the
 * provider.
 */
package ln.application.example;

import java.util.List;

import ln.application.SecurityManagerApplicationComponent;
import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.ApplicationComponentBuilderProviderService;

// Application.start() finds this provider through ServiceLoader.
public final class SecurityProvider implements ApplicationComponentBuilderProviderService {

    @Override
    public List<ApplicationComponentBuilder> getApplicationComponentBuilders() {
        return List.of(SecurityManagerApplicationComponent.createApplicationComponentBuilder());
    }

}
