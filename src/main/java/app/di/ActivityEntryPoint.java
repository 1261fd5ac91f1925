/*
 * Gathers the Hilt ActivityComponent, the GeneratedComponent marker and the listed hook and
 * entry-point interfaces into one abstract type that adds no members of its own. An instance of a
 * concrete subclass can be cast to each of these interfaces, and that subclass must implement all
 * their methods.
 */
package app.di;

import com.flipboard.branch.BranchHooks;

import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.internal.GeneratedComponent;

import flipboard.activities.ActivityHooksA;
import flipboard.activities.ActivityHooksB;
import flipboard.activities.ActivityHooksC;
import flipboard.activities.ActivityHooksD;
import flipboard.activities.ActivityHooksE;
import flipboard.activities.ActivityHooksF;
import flipboard.activities.ActivityHooksG;
import flipboard.activities.ActivityHooksH;
import flipboard.gui.board.BoardHooks;

public abstract class ActivityEntryPoint implements
        BranchHooks, ActivityComponent, ViewModelFactoryEntryPoint, FragmentComponentBuilderEntryPoint, GeneratedComponent,
        ActivityHooksG, ActivityHooksH,
        ActivityHooksD, ActivityHooksE, ActivityHooksA, ActivityHooksB, ActivityHooksC,
        ActivityHooksF, BoardHooks {
}
