package app.di;

import com.flipboard.data.models.Magazine;

import java.util.List;

public final class AllMagazineListProvider implements rl.a_2 {
    /**
     * Supplies the list source of the user's own magazines.
     */
    public static em.a_2<List<Magazine>> provideAllMagazineList() {
        return ai.b_2.c(AppModule.INSTANCE.myMagazines());
    }
}
