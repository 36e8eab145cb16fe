// Stand-in for the maker's module of this name: nothing in ln.application calls into it.
module ln.base_lang {
}
