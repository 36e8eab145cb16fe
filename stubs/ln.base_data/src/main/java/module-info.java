// Stand-in for the maker's module of this name: only the Text that ln.application calls.
module ln.base_data {
    exports ln.base_data.text;
}
