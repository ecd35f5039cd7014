/*
 * Maps source lines to target lines. remap looks a source up in the forward map and returns null
 * when it has no entry. hasTarget answers from a second map whose keys are the forward map's
 * values.
 */
package ru.torteza.locker2;

import java.util.SortedMap;
import java.util.TreeMap;

@SuppressWarnings("WeakerAccess")
public class Remapping
{
    private final SortedMap<Line, Line> forward;
    private final SortedMap<Line, Line> reverse;

    public Remapping()
    {
        this(new TreeMap<>());
    }

    public Remapping(SortedMap<Line, Line> map)
    {
        if (map == null) {
            throw new IllegalArgumentException("Map is null");
        }
        forward = map;
        reverse = new TreeMap<>();
        // The reverse map is built once from the map's current entries. Later changes to the
        // supplied map, which is kept by reference, reach remap but not hasTarget.
        map.entrySet().forEach(entry -> reverse.put(entry.getValue(), entry.getValue()));
    }

    public boolean hasTarget(Line target)
    {
        return reverse.containsKey(target);
    }

    public Line remap(Line source)
    {
        // Returns null for a source with no mapping.
        return forward.get(source);
    }

    @Override
    public String toString()
    {
        return "Remapping{" +
                "map=" + forward +
                '}';
    }
}
