/*
 * Builds the preset mapping from ten inventory bill entities to their billentry entry, each
 * carrying a model-field-to-bill-field map. Three templates supply the field maps. A tax template
 * serves the sales-out, purchase-in and purchase-receive bills, and a transfer template serves the
 * three transfer bills. A plain inventory template serves the requisition-out, other-in, other-out
 * and product-in bills. These are the same groups that PreinCalExprHelper.getBillProvider sorts
 * into the tax/no-tax and simple providers.
 */
package kd.mpscmm.msbd.algorithm.business.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * <b>预制单据映射辅助类</b>
 */
public class PreinBillMappingHelper {
    /**
     * 获取预制单据实体映射
     * @return 单据标识 --> 分录标识 --> 模型字段到单据字段的映射
     */
    public static Map<String, Map<String, Map<String, String>>> getPreinMappingInfo() {
        // A fresh map is built on every call. The outer map and each field map are mutable
        // HashMaps, while each bill's entry level is an immutable singletonMap holding only the
        // billentry key.
        Map<String, Map<String, Map<String, String>>> billMaps = new HashMap<>(16);

        // 销货单
        billMaps.put("im_saloutbill", Collections.singletonMap("billentry", getInvTaxBillTemplate()));
        // 采购入库单
        billMaps.put("im_purinbill", Collections.singletonMap("billentry", getInvTaxBillTemplate()));
        // 采购收料单
        billMaps.put("im_purreceivebill", Collections.singletonMap("billentry", getInvTaxBillTemplate()));

        // 调拨单
        billMaps.put("im_transdirbill", Collections.singletonMap("billentry", getInvTransBillTemplate()));
        // 调拨单
        billMaps.put("im_transinbill", Collections.singletonMap("billentry", getInvTransBillTemplate()));
        // 调拨单
        billMaps.put("im_transoutbill", Collections.singletonMap("billentry", getInvTransBillTemplate()));

        // 领料出库单
        billMaps.put("im_materialreqoutbill", Collections.singletonMap("billentry", getInvBillTemplate()));
        // 其他入库单
        billMaps.put("im_otherinbill", Collections.singletonMap("billentry", getInvBillTemplate()));
        // 其他出库单
        billMaps.put("im_otheroutbill", Collections.singletonMap("billentry", getInvBillTemplate()));
        // 产品入库单
        billMaps.put("im_productinbill", Collections.singletonMap("billentry", getInvBillTemplate()));

        return billMaps;
    }

    /**
     * Keys are model fields and values are bill fields, and several differ. ishastax reads istax,
     * basecurrency reads currency, exrate reads exchangerate, assistunit and assistqty read
     * unit2nd and qtyunit2nd, and the three base amounts read the cur-prefixed fields. The
     * ishastax key is the one getBillProvider reads to choose between the tax and no-tax
     * providers.
     */
    private static Map<String, String> getInvTaxBillTemplate() {
        // 模型字段  -->  单据字段
        Map<String, String> template = new HashMap<>(16);
        // 含税
        template.put("ishastax", "istax");
        // 本位币
        template.put("basecurrency", "currency");
        // 计价币别
        template.put("settlecurrency", "settlecurrency");
        // 报价
        template.put("quotation", "quotation");
        // 汇率
        template.put("exrate", "exchangerate");
        // 物料
        template.put("material", "material");
        // 单位
        template.put("unit", "unit");
        // 数量
        template.put("qty", "qty");
        // 基本单位
        template.put("baseunit", "baseunit");
        // 基本数量
        template.put("baseqty", "baseqty");
        // 辅助单位
        template.put("assistunit", "unit2nd");
        // 辅助数量
        template.put("assistqty", "qtyunit2nd");
        // 单价
        template.put("price", "price");
        // 含税单价
        template.put("priceandtax", "priceandtax");
        // 税率
        template.put("taxrate", "taxrate");
        // 金额
        template.put("amount", "amount");
        // 价税合计
        template.put("amountandtax", "amountandtax");
        // 税额
        template.put("taxamount", "taxamount");
        // 本位币-金额
        template.put("baseamount", "curamount");
        // 本位币-税额
        template.put("basetaxamount", "curtaxamount");
        // 本位币-价税合计
        template.put("baseamountandtax", "curamountandtax");
        // 折扣类型
        template.put("discounttype", "discounttype");
        // 折扣率
        template.put("discountrate", "discountrate");
        // 折扣额
        template.put("discountamount", "discountamount");
        // 实际单价
        template.put("actualprice", "actualprice");
        // 实际含税单价
        template.put("actualtaxprice", "actualtaxprice");
        return template;
    }

    /**
     * Starts from a new copy of the plain inventory template and only replaces the bill field for
     * settlecurrency with settlescurrency, leaving the other nine mappings unchanged.
     */
    private static Map<String, String> getInvTransBillTemplate() {
        Map<String, String> template = getInvBillTemplate();
        // 价格币别
        template.put("settlecurrency", "settlescurrency");
        return template;
    }

    /**
     * Holds ten mappings and no tax, exchange-rate, quotation or discount fields. Unlike the tax
     * template, it has no basecurrency entry.
     */
    private static Map<String, String> getInvBillTemplate() {
        // 模型字段  -->  单据字段
        Map<String, String> template = new HashMap<>(16);
        // 价格币别
        template.put("settlecurrency", "settlecurrency");
        // 物料
        template.put("material", "material");
        // 单位
        template.put("unit", "unit");
        // 数量
        template.put("qty", "qty");
        // 基本单位
        template.put("baseunit", "baseunit");
        // 基本数量
        template.put("baseqty", "baseqty");
        // 辅助单位
        template.put("assistunit", "unit2nd");
        // 辅助数量
        template.put("assistqty", "qtyunit2nd");
        // 单价
        template.put("price", "price");
        // 金额
        template.put("amount", "amount");
        return template;
    }
}
