/*
 * Wraps a set of integer location ids. The constructor keeps the given set reference, which may be
 * null, and the getter returns that same set, so changes to it show through.
 */
package pro.obvarel.model2.mq.queue;

import java.util.Set;

import proguard.annotation.Keep;

@Keep
public class LocationsUpdateDto {
    private final Set<Integer> locations;

    public LocationsUpdateDto(final Set<Integer> locations) {
        this.locations = locations;
    }

    public Set<Integer> getLocations() {
        return locations;
    }

    @Override
    public String toString() {
        return "LocationsUpdateDto(locations=" + this.getLocations() + ")";
    }
}
