package di.scoped;

import U7.a_2;

public interface ScopedFactory extends a_2 {
}
