package json;

import java.io.Serializable;

/**
 * Base of the models that are read from and written to JSON. Subclasses are plain field holders,
 * so they can also travel in Bundles and Intents.
 */
public class SerializableModel implements Serializable {
}
