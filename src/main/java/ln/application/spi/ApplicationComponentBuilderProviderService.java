/*
 * Application.start() visits each provider's list in order and builds only the enabled entries.
 */
package ln.application.spi;

import java.util.List;

// Application finds its providers through ServiceLoader; they live in the caller's code.
public interface ApplicationComponentBuilderProviderService {

    List<ApplicationComponentBuilder> getApplicationComponentBuilders();

}
