/*
 * Exposes AppModule.myMagazines() as a provider; Dagger's checkNotNullFromProvides throws a
 * NullPointerException if that call returns null.
 */
package app.di;

import com.flipboard.data.models.Magazine;

import java.util.List;

import dagger.internal.Preconditions;
import kotlin.jvm.functions.Function0;

public final class AllMagazineListProvider {
    public static Function0<List<Magazine>> provideAllMagazineList() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.myMagazines());
    }
}
