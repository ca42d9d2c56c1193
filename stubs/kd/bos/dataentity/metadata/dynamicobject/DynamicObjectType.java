// Stand-in for the host ERP platform's class of the same name, which can't be had here.
package kd.bos.dataentity.metadata.dynamicobject;

/**
 * The type of a DynamicObject, known by its name (billentry, bd_currency, bd_measureunits, ...).
 */
public class DynamicObjectType {

    private final String name;

    public DynamicObjectType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
