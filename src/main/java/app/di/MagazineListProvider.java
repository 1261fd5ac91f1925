/*
 * Exposes AppModule.contributorMagazines() as a supplier of a Magazine list; Dagger's check turns
 * a null result into NullPointerException.
 */
package app.di;

import com.flipboard.data.models.Magazine;

import java.util.List;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function0;

public final class MagazineListProvider {
    public static Function0<List<Magazine>> provideMagazineList() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.contributorMagazines());
    }
}
