/*
 * What Application.start() needs for each component: the id it is stored under, whether to build
 * it, and the building.
 */
package ln.application.spi;

import ln.application.AbstractApplicationComponent;
import ln.application.ApplicationComponentID;

public interface ApplicationComponentBuilder {

    ApplicationComponentID getApplicationComponentID();

    boolean isEnabled();

    AbstractApplicationComponent build();

}
