package app.di;

/**
 * Declares no members; all behaviour comes from the listed interfaces.
 */
public abstract class ManagerEntryPoint implements sh.b_2, dagger.hilt.android.internal.managers.a_2.a_3,
        dagger.hilt.android.internal.managers.b_2.d_2, zh.a_2 {}
