package app.di;

import com.flipboard.data.models.Magazine;

import java.util.List;

public final class MagazineListProvider implements rl.a_2 {
    /**
     * Supplies the contributor magazines list source from AppModule.
     */
    public static em.a_2<List<Magazine>> provideMagazineList() {
        return ai.b_2.c(AppModule.INSTANCE.contributorMagazines());
    }
}
