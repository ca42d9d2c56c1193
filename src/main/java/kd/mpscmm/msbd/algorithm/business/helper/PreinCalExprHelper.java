/*
 * Supplies the preset expression providers and decides, for each bill model, which provider key
 * its expressions come from. The key returned by getBillProvider is matched against provider keys
 * in CalculateExprLocalCache, both in the cache key and in the real-time lookup.
 */
package kd.mpscmm.msbd.algorithm.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.mpscmm.msbd.algorithm.model.expr.provider.NoTaxModelBillExprProvider;
import kd.mpscmm.msbd.algorithm.model.expr.provider.SimpleModelBillExprProvider;
import kd.mpscmm.msbd.algorithm.model.expr.provider.TaxModelBillExprProvider;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalBillModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalExprProvider;

/**
 * <b>预制计算表达式辅助类</b>
 */
public class PreinCalExprHelper {
    public static List<ICalExprProvider> getPreinProvider() {
        // Returns a new list of three fresh providers on each call. CalculateExprLocalCache
        // indexes them by getKey, so a later provider here would override an earlier one with the
        // same key.
        List<ICalExprProvider> providers = new ArrayList<>(16);

        providers.add(new NoTaxModelBillExprProvider());
        providers.add(new TaxModelBillExprProvider());
        providers.add(new SimpleModelBillExprProvider());

        return providers;
    }

    public static String getBillProvider(ICalBillModel billModel) {
        // 根据单据标识获取 provider key，未匹配时返回 null
        String billEntity = billModel.getBillEntity();
        String mark = null;
        // A switch on a String throws NullPointerException when billEntity is null.
        switch (billEntity) {
            // 销货单
            case "im_saloutbill":
                // 采购入库单
            case "im_purinbill":
                // 采购收料单
            case "im_purreceivebill":
            case "ism_algoritmbill":
            case "ism_testbill":
                // 含税区分含税/不含税模型
                if ((Boolean)billModel.getValueWithDef("ishastax", Boolean.FALSE)) {
                    mark = "taxbill";
                } else {
                    mark = "notaxbill";
                }
                break;
            // 领料出库单、调拨单、其他入库单、其他出库单、产品入库单
            case "im_materialreqoutbill":
            case "im_transdirbill":
            case "im_transinbill":
            case "im_transoutbill":
            case "im_otherinbill":
            case "im_otheroutbill":
            case "im_productinbill":
                mark = "simplebill";
                break;
            // Any other entity leaves mark null, which is the no-match result that callers build
            // keys from.
            default:
                break;
        }
        return mark;
    }
}
