/*
 * Keeps the started components in one static map keyed by ApplicationComponentID. start() asks
 * every ServiceLoader provider for builders and, for each enabled one, builds, stores and starts
 * the component at once, in provider and list order. stop() copies the values and runs prepare
 * stop on all of them, then stop on all, newest first, and empties the map. The lookups read the
 * same map, so they find a component only between its start and the next stop.
 */
package ln.application;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.ServiceLoader;
import java.util.function.Consumer;
import java.util.function.Function;

import ln.application.spi.ApplicationComponentBuilder;
import ln.application.spi.ApplicationComponentBuilderProviderService;

public final class Application {

    // The started components under their ids, in the order they were started.
    private static final Map<ApplicationComponentID, AbstractApplicationComponent> components = Collections.synchronizedMap(new LinkedHashMap<>());

    private Application() {
    }

    public static void start() {
        for (ApplicationComponentBuilderProviderService provider : ServiceLoader.load(ApplicationComponentBuilderProviderService.class)) {
            for (ApplicationComponentBuilder builder : provider.getApplicationComponentBuilders()) {
                // A disabled builder is never built.
                if (builder.isEnabled()) {
                    AbstractApplicationComponent component = builder.build();
                    // Stored before executeStart, so the component can already be looked up while
                    // it starts.
                    components.put(builder.getApplicationComponentID(), component);
                    component.executeStart();
                }
            }
        }
    }

    public static void stop() {
        List<AbstractApplicationComponent> started;
        // A synchronized map must be iterated under its own lock, so the values are copied here
        // and the stop calls run on the copy outside it.
        synchronized (components) {
            started = new ArrayList<>(components.values());
        }
        // The latest started component stops first.
        Collections.reverse(started);
        started.forEach(AbstractApplicationComponent::executePrepareStop);
        started.forEach(AbstractApplicationComponent::executeStop);
        components.clear();
    }

    @SuppressWarnings("unchecked")
    public static <T extends AbstractApplicationComponent> T getApplicationComponent(ApplicationComponentID id) {
        return (T) components.get(id);
    }

    public static <T extends AbstractApplicationComponent> void runIfAvailable(ApplicationComponentID id, Consumer<T> action) {
        Optional.<T>ofNullable(getApplicationComponent(id)).ifPresent(action);
    }

    public static <T extends AbstractApplicationComponent, R> Optional<R> callIfAvailable(ApplicationComponentID id, Function<T, R> function) {
        // The result is empty when the component is not started or the function returns null.
        return Optional.<T>ofNullable(getApplicationComponent(id)).map(function);
    }

}
