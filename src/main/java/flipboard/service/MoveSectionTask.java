/*
 * Carries a session and two list indices so a section move can run on another thread, where it
 * applies MoveSectionAction through the session's mutateUserState.
 */
package flipboard.service;

final class MoveSectionTask implements Runnable {
    final UserSession2 session;
    final int fromIndex;
    final int toIndex;

    MoveSectionTask(UserSession2 usersession, int fromIndex, int toIndex) {
        this.session = usersession;
        this.fromIndex = fromIndex;
        this.toIndex = toIndex;
    }

    @Override
    public void run() {
        session.mutateUserState(new MoveSectionAction(this));
    }
}
