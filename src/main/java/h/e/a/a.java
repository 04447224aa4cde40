/*
 * Subclasses must supply the class set from b; c returns null unless overridden.
 */
package h.e.a;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Set;

public abstract class a extends h.e.a.q.a {
    @NonNull
    public abstract Set<Class<?>> b();

    @Nullable
    public h.e.a.p.k_2.b c() {
        return null;
    }
}
