// Stand-in for the host ERP platform's bill metadata, which can't be had here. It holds the
// metadata of the preset bills in this one place.
package kd.bos.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.property.FieldProp;

/**
 * Bill types by bill name.
 */
public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new ConcurrentHashMap<>(16);

    static {
        for (String bill : new String[] {"im_saloutbill", "im_purinbill", "im_purreceivebill"}) {
            MainEntityType type = invBill(bill, "settlecurrency");
            add(type, null, null, "istax", "currency", "quotation", "exchangerate");
            EntityType entry = type.getEntryType("billentry");
            add(entry, null, null, "taxrate", "discounttype", "discountrate");
            add(entry, "price", "settlecurrency", "priceandtax", "actualprice", "actualtaxprice");
            add(entry, "amount", "settlecurrency", "amountandtax", "taxamount", "discountamount");
            add(entry, "amount", "currency", "curamount", "curtaxamount", "curamountandtax");
            register(type);
        }
        for (String bill : new String[] {"im_transdirbill", "im_transinbill", "im_transoutbill"}) {
            register(invBill(bill, "settlescurrency"));
        }
        for (String bill : new String[] {"im_materialreqoutbill", "im_otherinbill", "im_otheroutbill",
                "im_productinbill"}) {
            register(invBill(bill, "settlecurrency"));
        }
    }

    /**
     * null where no bill of that name is known.
     */
    public static MainEntityType getDataEntityType(String name) {
        return TYPES.get(name);
    }

    /**
     * The host's part: puts a bill's type in place of any held under its name.
     */
    public static void register(MainEntityType type) {
        TYPES.put(type.getName(), type);
    }

    /**
     * A bill with its price-currency field on the head and the quantity, price and amount fields
     * on its entry billentry.
     */
    private static MainEntityType invBill(String bill, String currencyField) {
        MainEntityType type = new MainEntityType(bill);
        add(type, null, null, currencyField);
        EntityType entry = new EntityType("billentry");
        add(entry, null, null, "material", "unit", "baseunit", "unit2nd");
        add(entry, "qty", "unit", "qty");
        add(entry, "qty", "baseunit", "baseqty");
        add(entry, "qty", "unit2nd", "qtyunit2nd");
        add(entry, "price", currencyField, "price");
        add(entry, "amount", currencyField, "amount");
        type.addEntryType(entry);
        return type;
    }

    private static void add(EntityType type, String kind, String controlField, String... keys) {
        for (String key : keys) {
            type.addProperty(new FieldProp(key, kind, controlField));
        }
    }
}
