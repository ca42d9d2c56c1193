/*
 * Runs the configured calculation expressions over one or more bill entry rows and returns each
 * row's computed field values rounded to unit and currency precision. Both public methods feed a
 * private batch method keyed by a Long row index. That method resolves the bill-to-model mapping
 * from the first row and translates the changed bill field to its model field. It then fetches the
 * sorted expressions once from CalculateExprLocalCache and runs them per row. Finally it collects
 * units and currencies from every row, loads their precisions in one pass and applies them to each
 * row's result.
 */
package kd.mpscmm.msbd.algorithm.business.helper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.mpscmm.msbd.algorithm.business.cache.BillMappingCache;
import kd.mpscmm.msbd.algorithm.business.cache.CalculateExprLocalCache;
import kd.mpscmm.msbd.algorithm.business.mapper.PrecisionMapper;
import kd.mpscmm.msbd.algorithm.common.entity.EntryPrecInfo;
import kd.mpscmm.msbd.algorithm.lang.ModelLang;
import kd.mpscmm.msbd.algorithm.model.AlgorithmExecutor;
import kd.mpscmm.msbd.algorithm.model.bill.CalBillModelConfig;
import kd.mpscmm.msbd.algorithm.model.bill.impl.MappingBillEntryModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalBillModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

public class AlgorithmHelper {

    /**
     * 算法调用公共方法
     * @param dataEntity    单据标识
     * @param entry         变化单据行
     * @param changeProp    变化单据字段 qty-数量 modifyamount-修改金额
     * @return              返回结果属性为单据字段 baseqty price amount等
     */
    public static Map<String, Object> entryCalculate(String dataEntity, DynamicObject entry, String changeProp) {
        // The single row is wrapped under index 0. An empty batch result becomes an empty map;
        // otherwise the only value is returned.
        Map<Long, Map<String, Object>> batchEntryCalculate = batchEntryCalculate(dataEntity,
                Collections.singletonMap(0L, entry), changeProp);
        if (batchEntryCalculate.isEmpty()) {
            return Collections.emptyMap();
        }
        return batchEntryCalculate.values().iterator().next();
    }

    /**
     * 算法调用公共方法，批量
     * @param dataEntity    单据标识
     * @param entries       变化单据行：修改字段大部分为相同字段
     * @param changeProp    变化单据字段 qty-数量 modifyamount-修改金额
     * @return              返回结果属性为单据字段 baseqty price amount等，顺序与入参单据行一致
     */
    public static List<Map<String, Object>> batchEntryCalculate(String dataEntity, List<DynamicObject> entries, String changeProp) {
        Map<Long, DynamicObject> entryMap = new HashMap<>(16);
        // List positions become map keys so that results can be put back in input order. For
        // example, entries [a, b] map to 0→a and 1→b, and the result list is [result(0),
        // result(1)].
        for (int i = 0; i < entries.size(); i++) {
            entryMap.put((long) i, entries.get(i));
        }
        Map<Long, Map<String, Object>> batchEntryCalculate = batchEntryCalculate(dataEntity, entryMap, changeProp);
        // An empty input list yields an empty list rather than a list of nulls.
        if (batchEntryCalculate.isEmpty()) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> result = new ArrayList<>(16);
        for (int i = 0; i < entries.size(); i++) {
            result.add(batchEntryCalculate.get((long) i));
        }
        return result;
    }

    /**
     * 算法调用公共方法，批量
     * @param dataEntity    单据标识
     * @param entries       变化单据行：序号 + dy
     * @param changeProp    变化单据字段 qty-数量 modifyamount-修改金额
     * @return              返回结果属性为单据字段 baseqty price amount等
     */
    private static Map<Long, Map<String, Object>> batchEntryCalculate(String dataEntity, Map<Long, DynamicObject> entries, String changeProp) {
        if (entries == null || entries.size() == 0) {
            return Collections.emptyMap();
        }
        DynamicObject fristEntry = entries.values().iterator().next();
        // 单据字段 --> 模型字段
        String entryKey = fristEntry.getDataEntityType().getName();

        CalBillModelConfig config = BillMappingCache.getInstance().getModelConfig(dataEntity, entryKey);

        // 模型字段
        String changeModelProp = config.getModelFieldBySrcField(changeProp);
        // A changed field with no model mapping aborts the whole batch with a KDBizException
        // carrying the ModelLang message.
        if (changeModelProp == null) {
            throw new KDBizException(ModelLang.notConfigProp(changeProp));
        }

        // 计算规则获取
        List<ICalculateExpr> sortedExprs = CalculateExprLocalCache.getInstance()
                .getBillCalExprs(new MappingBillEntryModel(config, dataEntity, fristEntry), changeModelProp);
        AlgorithmExecutor executor = new AlgorithmExecutor(sortedExprs);

        // 计算结果
        Map<Long, EntryPrecInfo> calculateResult = new HashMap<>(16);
        // 单位币别 精度信息：降低后续精度 查询量
        List<DynamicObject > units = new ArrayList<>(16);
        List<DynamicObject > currencys = new ArrayList<>(16);

        // Each row is calculated independently from the same expression list. initPrecision is
        // called before that row's unit and currency infos are read.
        for (Map.Entry<Long, DynamicObject> entry : entries.entrySet()) {
            ICalBillModel entryModel = new MappingBillEntryModel(config, dataEntity, entry.getValue());
            Map<String, Object> doCalculate = executor.doCalculate(entryModel);
            EntryPrecInfo entryPrecInfo = new EntryPrecInfo(config, entry.getValue(), doCalculate);
            entryPrecInfo.initPrecision();
            units.addAll(entryPrecInfo.getUnitInfos().values());
            currencys.addAll(entryPrecInfo.getCurrencyInfos().values());
            calculateResult.put(entry.getKey(), entryPrecInfo);
        }
        // Unit precisions feed qty, and currency precisions feed both price and amount. Loading
        // happens only after all rows are gathered and must come before handleResultPrecision,
        // which receives the loaded mapper.
        PrecisionMapper precisionMapper = new PrecisionMapper();
        precisionMapper.load("qty", units);
        precisionMapper.load("price", currencys);
        precisionMapper.load("amount", currencys);

        // 按照精度信息调整并生成返回结果
        Map<Long, Map<String, Object>> result = new HashMap<>(16);
        for (Map.Entry<Long, EntryPrecInfo> entryPrecInfo : calculateResult.entrySet()) {
            result.put(entryPrecInfo.getKey(), entryPrecInfo.getValue().handleResultPrecision(precisionMapper));
        }
        return result;
    }
}
