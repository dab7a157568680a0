/*
 * Holds the kill-switch fragment arguments. Its only field, turnOn, is fixed to false by the sole
 * constructor, so every instance equals every other and all share one hash code.
 */
package app.killswitch;

/**
 * Properties to be passed into the KillSwitch fragment
 */
public final class KillSwitchFragmentArgs {

    public final boolean turnOn;

    public
    KillSwitchFragmentArgs() {
        turnOn = false;
    }

    @Override
    public final boolean
    equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof KillSwitchFragmentArgs)) return false;
        KillSwitchFragmentArgs other = (KillSwitchFragmentArgs) o;
        return turnOn == other.turnOn;
    }

    @Override
    public final int
    hashCode() {
        return Boolean.hashCode(turnOn);
    }

    @Override
    public final String
    toString() {
        return "KillSwitchFragmentArgs(turnOn=" + turnOn + ")";
    }

}
