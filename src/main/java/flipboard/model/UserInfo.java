package flipboard.model;

import java.util.List;
import java.util.Map;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/**
 * The signed-in user as the server describes it: the linked services, the magazines and the
 * synced state. Login replies wrap it in [userInfo]; [get] unwraps.
 */
public class UserInfo extends FlipboardBaseResponse {
    public UserInfo userInfo;
    public LoginDetails loginDetails;
    public Map<String, Object> experiments;

    public long userid;
    public boolean privateProfile;
    public List<UserService> myServices;
    public List<Magazine> magazines;
    public UserState.State state;
    public UserStatistics userState;

    /** The wrapped user info, or this one when the reply is not wrapped. */
    public UserInfo get() {
        return userInfo != null ? userInfo : this;
    }

    /** True when the reply names no linked service (the user is unknown to the server). */
    public boolean empty() {
        return myServices == null || myServices.isEmpty();
    }

    /** Why a login failed. */
    public static class LoginDetails extends json.SerializableModel {
        public int error;
    }
}
