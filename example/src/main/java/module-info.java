/**
 * Declares SecurityProvider as the provider Application.start() loads through ServiceLoader.
 */
module ln.application.example {
    requires ln.application;

    provides ln.application.spi.ApplicationComponentBuilderProviderService with ln.application.example.SecurityProvider;
}
