package app.component;

import main.ActivityInjector;
import app.callbacks.MainActivityCallback;

/**
 * Declares nothing of its own. It only gathers the listed interfaces into one abstract type.
 */
public abstract class DefaultAppBinding implements ActivityInjector, MainActivityCallback, ic.a_2.a_3, jc.e_2.a_2, mc.a_2 {
}
