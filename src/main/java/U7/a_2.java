package U7;

import inject.Provider;

/** The provider type of the scoped factories; any Provider can feed them. */
public interface a_2 extends Provider {
}
