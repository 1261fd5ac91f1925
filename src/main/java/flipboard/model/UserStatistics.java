package flipboard.model;

import java.util.LinkedHashMap;

/** The user's counts (magazines, followers...) by name, as the server sends them. */
public class UserStatistics extends LinkedHashMap<String, Object> {
}
