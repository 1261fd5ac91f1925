/*
 * Moves one entry of a session's section list from the task's fromIndex to its toIndex as a state
 * change, then renumbers positions through reorderSections; an out-of-range index leaves the list
 * unchanged.
 */
package flipboard.service;

final class MoveSectionAction implements UserSession2.StateChange {
    final MoveSectionTask task;

    MoveSectionAction(MoveSectionTask task) {
        this.task = task;
    }

    @Override
    public boolean run() {
        boolean z = task.fromIndex < task.session.sections.size() && task.toIndex < task.session.sections.size();
        if (z) {
            Section move = task.session.sections.remove(task.fromIndex);
            task.session.sections.add(task.toIndex, move);
            task.session.reorderSections(task.session.sections, true);
        }
        return z;
    }
}
