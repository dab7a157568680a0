package app.component;

/**
 * Has no members. It exists to combine these interfaces, including mc.a_2, into one type.
 */
public abstract class DefaultComponentBinding implements fc.a_2, jc.a_2.a_3, jc.c_2.c_3, mc.a_2 {
}
