/*
 * Base of every component Application builds; subclasses supply the three lifecycle steps
 * Application runs.
 */
package ln.application;

public abstract class AbstractApplicationComponent {

    // Application calls these in this order: start when it starts, then prepare stop and stop
    // when it stops.
    protected abstract void executeStart();

    protected abstract void executePrepareStop();

    protected abstract void executeStop();

}
