// Stand-in for the maker's module of this name: only the Logger that ln.application calls.
module ln.base_log {
    requires transitive ln.base_data;

    exports ln.base_log;
}
