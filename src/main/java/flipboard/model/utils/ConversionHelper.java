package flipboard.model.utils;

import flipboard.model.Magazine;
import flipboard.service.DatabaseHandler;
import json.ItemDebugger;

/** Turns stored rows back into models. */
public final class ConversionHelper {
    private ConversionHelper() {
    }

    /** The magazine stored in the "descriptor" column of the handler's current row, or null. */
    public static Magazine databaseHandlerToMagazine(DatabaseHandler handler) {
        byte[] descriptor = handler.getBlob("descriptor");
        return descriptor != null ? ItemDebugger.deserialize(descriptor, Magazine.class) : null;
    }
}
