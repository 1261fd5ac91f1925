package app.di;

import android.content.Context;

import com.flipboard.data.models.ValidSectionLink;

public final class SectionLinkHandlerProvider implements rl.a_2 {
    /**
     * Supplies the opener taking context, section link and a string.
     */
    public static em.q_2<Context, ValidSectionLink, String, sl.l0_2> provideSectionLinkHandler() {
        return ai.b_2.c(AppModule.INSTANCE.sectionLinkOpener());
    }
}
