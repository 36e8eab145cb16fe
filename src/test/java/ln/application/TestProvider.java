/*
 * Gives Application.start() in the tests the security component's builder and a disabled builder
 * under DISABLED_ID whose supplier throws AssertionError. If start ever built a disabled builder,
 * that error would fail every test's setup. The tests also check that nothing is stored under
 * DISABLED_ID.
 */
package ln.application;

import java.util.List;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.ApplicationComponentBuilderProviderService;
import ln.application.spi.DefaultApplicationComponentBuilder;

// The tests' provider: the security component, and a disabled builder that must never be built.
public class TestProvider implements ApplicationComponentBuilderProviderService {

    static final ApplicationComponentID DISABLED_ID = ApplicationComponentID.createWithApplicationComponentClass(AbstractApplicationComponent.class);

    @Override
    public List<ApplicationComponentBuilder> getApplicationComponentBuilders() {
        return List.of(SecurityManagerApplicationComponent.createApplicationComponentBuilder(),
                new DefaultApplicationComponentBuilder(DISABLED_ID, false, () -> {
                    throw new AssertionError("a disabled builder was built");
                }));
    }

}
