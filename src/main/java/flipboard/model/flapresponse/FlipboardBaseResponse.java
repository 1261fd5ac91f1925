/*
 * Common status fields of a server response (success flag, codes, time, error and display
 * messages), extended by the specific response types.
 */
package flipboard.model.flapresponse;

import json.SerializableModel;

public class FlipboardBaseResponse extends SerializableModel {
    public boolean success;
    public int code;
    public long time;
    public String errormessage;
    public String displaymessage;
    public int errorcode;

}
