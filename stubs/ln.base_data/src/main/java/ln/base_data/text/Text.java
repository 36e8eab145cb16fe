// Stand-in for the maker's Text: it holds a string and gives it back.
package ln.base_data.text;

public final class Text {

    private final String value;

    private Text(String value) {
        this.value = value;
    }

    public static Text valueOf(String value) {
        return new Text(value);
    }

    @Override
    public String toString() {
        return value;
    }

}
