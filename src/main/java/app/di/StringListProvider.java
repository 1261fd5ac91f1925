package app.di;

import java.util.List;

public final class StringListProvider implements rl.a_2 {
    /**
     * Supplies the muted-authors list source from AppModule.
     */
    public static em.a_2<List<String>> provideStringList() {
        return ai.b_2.c(AppModule.INSTANCE.mutedAuthors());
    }
}
