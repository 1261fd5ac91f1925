package app.di;

/**
 * Declares no members; all behaviour comes from the listed interfaces.
 */
public abstract class ReceiverEntryPoint implements sh.d_2, wh.d_2.b_2, zh.a_2 {}
