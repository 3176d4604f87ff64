/*
 * Marker type that adds no members to the javax.inject Provider contract.
 */
package di.scoped;

import javax.inject.Provider;

public interface ScopedFactory extends Provider {
}
