/*
 * Builds one sales-out row in memory and sends it to AlgorithmHelper.entryCalculate as if qty had
 * just been edited. The head is tax-inclusive, with two currencies and rate 7.1. The row has box,
 * piece and pack units. The returned field-to-value map is printed sorted by field name.
 */
import java.math.BigDecimal;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.mpscmm.msbd.algorithm.business.helper.AlgorithmHelper;

/**
 * Does the host's part for one tax-inclusive sales-out row, edits its qty and prints the fields
 * that the library gives back.
 */
public class AlgorithmExample {

    public static void main(String[] args) {
        DynamicObjectType currencyType = new DynamicObjectType("bd_currency");
        DynamicObject cny = new DynamicObject(currencyType);
        cny.set("id", 1L);
        cny.set("priceprecision", 4);
        cny.set("amtprecision", 2);
        DynamicObject usd = new DynamicObject(currencyType);
        usd.set("id", 2L);
        usd.set("priceprecision", 6);
        usd.set("amtprecision", 2);

        DynamicObject head = new DynamicObject(new DynamicObjectType("im_saloutbill"));
        head.set("istax", Boolean.TRUE);
        head.set("currency", cny);
        head.set("settlecurrency", usd);
        head.set("exchangerate", new BigDecimal("7.1"));
        // Under ExrateConvertCalculateExpr only quotation "1" divides by the rate, so "0"
        // multiplies converted amounts by 7.1.
        head.set("quotation", "0");

        // Each unit is numerator over denominator 1 of the base unit. So 3 boxes convert to 3 × 12
        // = 36 pieces and to 3 × 12 / 6 = 6 packs.
        DynamicObject piece = unit(1L, "1", 0);
        DynamicObject box = unit(2L, "12", 0);
        DynamicObject pack = unit(3L, "6", 0);
        // The head must be passed as parent. DynamicObjectUtils reads head fields such as istax
        // and currency through entry.getParent().
        DynamicObject row = new DynamicObject(new DynamicObjectType("billentry"), head);
        row.set("material", new DynamicObject(new DynamicObjectType("bd_material")));
        row.set("unit", box);
        row.set("baseunit", piece);
        row.set("unit2nd", pack);
        row.set("qty", new BigDecimal("3"));
        row.set("priceandtax", new BigDecimal("113"));
        row.set("taxrate", new BigDecimal("13"));
        // The tests show type A as a percent of qty × priceandtax: 2 × 113 = 226 gives 22.60 off.
        // Here 3 × 113 = 339 would give 33.90 off.
        row.set("discounttype", "A");
        row.set("discountrate", new BigDecimal("10"));

        Map<String, Object> result = AlgorithmHelper.entryCalculate("im_saloutbill", row, "qty");
        // The result map is copied into a TreeMap only so that the printed order is alphabetical
        // and repeatable.
        new TreeMap<>(result).forEach((field, value) -> System.out.println(field + " = " + value));
    }

    private static DynamicObject unit(long id, String numerator, int precision) {
        DynamicObject unit = new DynamicObject(new DynamicObjectType("bd_measureunits"));
        unit.set("id", id);
        unit.set("numerator", new BigDecimal(numerator));
        unit.set("denominator", BigDecimal.ONE);
        unit.set("precision", precision);
        return unit;
    }
}
