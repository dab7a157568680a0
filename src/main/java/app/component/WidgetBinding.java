package app.component;

/**
 * Has no members. It only joins ic.b_2.b_3 with mc.a_2.
 */
public abstract class WidgetBinding implements ic.b_2.b_3, mc.a_2 {
}
