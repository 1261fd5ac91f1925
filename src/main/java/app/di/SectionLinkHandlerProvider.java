/*
 * Returns AppModule.sectionLinkOpener(), a function of a Context, a ValidSectionLink and a string
 * with no result; a null value throws NullPointerException.
 */
package app.di;

import android.content.Context;

import com.flipboard.data.models.ValidSectionLink;

import dagger.internal.Preconditions;
import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class SectionLinkHandlerProvider {
    public static Function3<Context, ValidSectionLink, String, Unit> provideSectionLinkHandler() {
        return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.sectionLinkOpener());
    }
}
