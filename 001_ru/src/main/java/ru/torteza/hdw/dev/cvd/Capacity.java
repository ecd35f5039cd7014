/*
 * Mutable bean holding the main and reject box capacities, with defaults of 120 and 30. The keep
 * annotations preserve its members and accessors when ProGuard shrinks the code. Nothing is
 * checked on construction or in the setters. Callers run validate() after filling the fields, and
 * it rejects values outside the allowed ranges with a CreatingException.
 */
package ru.torteza.hdw.dev.cvd;

import proguard.annotation.Keep;
import proguard.annotation.KeepClassMembers;
import proguard.annotation.KeepGettersSetters;

import ru.torteza.hdw.CreatingException;

@Keep
@KeepClassMembers
@KeepGettersSetters
public class Capacity {
    private int main = 120;
    private int reject = 30;

    public Capacity() {
    }

    /**
     * Stores the values without checking them. An out-of-range capacity only fails when validate()
     * is called.
     */
    public Capacity(int main, int reject) {
        this.main = main;
        this.reject = reject;
    }

    public int getMain() {
        return main;
    }

    public void setMain(int main) {
        this.main = main;
    }

    public int getReject() {
        return reject;
    }

    public void setReject(int reject) {
        this.reject = reject;
    }

    public void validate() throws CreatingException {
        // The main box is checked first and only the first failure is reported. For example,
        // main=40 with reject=200 reports only the main range. The defaults 120 and 30 pass both
        // checks.
        if (main < 50 || main > 3000) {
            throw new CreatingException("Main box capacity must be in range 50..3000");
        } else if (reject < 0 || reject > 100) {
            throw new CreatingException("Reject box capacity must be in range 0..100");
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Capacity{");
        sb.append("main=").append(main);
        sb.append(", reject=").append(reject);
        sb.append('}');
        return sb.toString();
    }
}
