/**
 * Declares the application module: it opens every package to reflection, exports the API, SPI and
 * cache packages, and loads component builder providers through ServiceLoader.
 */
open module ln.application {
    requires java.xml.bind;
    requires java.desktop;
    requires jdk.unsupported;
    requires javafx.swing;
    requires annotations;

    requires com.lucanet.base;
    requires ln.base_lang;
    requires ln.base_binding;
    requires ln.base_data;
    requires ln.base_log;
    requires ln.base_util;

    exports ln.application.spi;
    exports ln.application;
    exports ln.application.cache;

    uses ln.application.spi.ApplicationComponentBuilderProviderService;
}
