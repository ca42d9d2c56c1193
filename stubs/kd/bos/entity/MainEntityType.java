// Stand-in for the host ERP platform's class of the same name, which can't be had here.
package kd.bos.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * A bill's type: its own fields are the head fields, and it holds its entry types by entry key.
 * It prints as the bill's name.
 */
public class MainEntityType extends EntityType {

    private final Map<String, EntityType> entryTypes = new HashMap<>(4);

    public MainEntityType(String name) {
        super(name);
    }

    public void addEntryType(EntityType entryType) {
        entryTypes.put(entryType.getName(), entryType);
    }

    public EntityType getEntryType(String entryKey) {
        return entryTypes.get(entryKey);
    }
}
