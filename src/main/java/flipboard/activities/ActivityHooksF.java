package flipboard.activities;

/** Member injection of RecommendedFollowActivity by the activity component. */
public interface ActivityHooksF {
    void injectRecommendedFollow(RecommendedFollowActivity activity);
}
