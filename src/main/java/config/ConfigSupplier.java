/*
 * Provides a shared singleton whose a() reads o1_2.a and then returns the result of aa.o.a().j(),
 * plus a string equality helper that accepts nulls.
 */
package config;

import com.google.android.gms.internal.measurement.aa;

import java.util.List;

import l3.l1_2;
import l3.o1_2;

public final class ConfigSupplier implements l1_2 {
    public static final ConfigSupplier INSTANCE = new ConfigSupplier();

    @Override
    public Object a() {
        // reading the field makes sure o1_2 is initialised first
        List list = o1_2.a;
        return aa.o.a().j();
    }

    /**
     * Returns true for the same reference, including both null. It returns false when only s is
     * null, and otherwise uses s.equals(o).
     */
    public static boolean areEqual(String s, Object o) {
        if (s != o) {
            if (s == null) {
                return false;
            }
            if (!s.equals(o)) {
                return false;
            }
        }
        return true;
    }
}
