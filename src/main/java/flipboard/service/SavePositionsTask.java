/*
 * Holds a session and a list of sections; when run, it opens the sections table through the
 * manager and stores their positions with SavePositionsQuery.
 */
package flipboard.service;

import java.util.List;

final class SavePositionsTask implements Runnable {
    final UserSession2 session;
    final List sections;

    SavePositionsTask(UserSession2 usersession, List list) {
        this.session = usersession;
        this.sections = list;
    }

    @Override
    public void run() {
        session.manager.loadTableOnThread("sections", true, new SavePositionsQuery(this));
    }
}
