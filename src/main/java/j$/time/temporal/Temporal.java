/*
 * Declares a date-time that can be changed by field, by unit amount or by adjuster; adjusting and
 * subtracting default to other methods.
 */
package j$.time.temporal;

public interface Temporal extends TemporalAccessor {

    default Temporal i(j$.time.h_2 adjuster) {
        return adjuster.b(this);
    }

    Temporal h(long newValue, p_2 field);

    Temporal plus(long amountToAdd, TemporalUnit unit);

    /**
     * Subtraction is addition of the negated amount, so minus(5, unit) becomes plus(-5, unit).
     */
    default Temporal minus(long amountToSubtract, TemporalUnit unit) {
        // Negating Long.MIN_VALUE would overflow, so it is subtracted in two steps
        return (amountToSubtract == Long.MIN_VALUE ? plus(Long.MAX_VALUE, unit).plus(1, unit) : plus(-amountToSubtract, unit));
    }

    long until(Temporal endTemporal, TemporalUnit unit);
}
