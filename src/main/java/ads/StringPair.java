package ads;

/** Two strings that belong together, such as an upload URL and the path of the file to upload. */
public final class StringPair {
    public final String first;
    public final String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
