/*
 * Rounds calculated entry values to the precision set by the currency or measurement unit that
 * each value's control field points to on one bill entry row. The constructor takes the model
 * config, the row and the result map keyed by model key. initPrecision must run first: it reads
 * each result field's control field from the row and files the object it finds, by entity type,
 * into a unit map or a currency map keyed by field key. handleResultPrecision then picks a map by
 * the field's prop, asks the PrecisionMapper for a scale and returns a new map keyed by field key.
 */
package kd.mpscmm.msbd.algorithm.common.entity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.mpscmm.msbd.algorithm.business.mapper.PrecisionMapper;
import kd.mpscmm.msbd.algorithm.common.utils.DynamicObjectUtils;
import kd.mpscmm.msbd.algorithm.model.bill.CalBillModelConfig;
import kd.mpscmm.msbd.algorithm.model.bill.FieldInfo;

public class EntryPrecInfo {


    /**
     * 模型的配置信息
     */
    private CalBillModelConfig config;

    /**
     * 保存计算结果值
     */
    private Map<String, Object> calculateInfo = new HashMap<String, Object>(16);

    /**
     * 构造的数据行
     */
    private DynamicObject entry = null;

    /**
     * 目前只有金额精度与数量精度
     */
    private Map<String, DynamicObject> unitInfos = new HashMap<>();
    /**
     * Filled only by initPrecision: it holds currencies for price and amount fields, keyed by bill
     * field key, as unitInfos holds units for quantity fields.
     */
    private Map<String,DynamicObject> currencyInfos = new HashMap<>();


    public EntryPrecInfo(CalBillModelConfig config, DynamicObject entry, Map<String, Object> calculateInfo) {
        this.config = config;
        // Keeps the caller's map itself, so the empty map from the field initializer is dropped
        // and later changes by the caller are seen by both passes.
        this.calculateInfo = calculateInfo;
        this.entry = entry;
    }


    /**
     * 解析有哪些已设置的控制字段相关的数据，主要是计量单位和币别
     */
    public void initPrecision() {
        // Walks only the keys that have results, so only calculated fields get precision data; a
        // null control value leaves the field out of both maps.
        for (String modelKey : this.calculateInfo.keySet()) {
            FieldInfo fieldInfo = this.config.getFieldInfoByModelKey(modelKey);
            // 只会找控制字段的情况，不考虑直接控制的情况
            if (fieldInfo != null &&
                    fieldInfo.getControlFieldInfo() != null) {
                FieldInfo controlFieldInfo = fieldInfo.getControlFieldInfo();
                DynamicObject controlValue = DynamicObjectUtils.getValueFromEntry(this.entry, controlFieldInfo);
                if (controlValue == null) {
                    continue;
                }
                // The entity type name of the control object picks the map: a measurement unit
                // goes to unitInfos, a currency to currencyInfos, and any other type is dropped.
                String controlValueType = controlValue.getDataEntityType().getName();
                if ("bd_measureunits".equals(controlValueType)) {
                    this.unitInfos.put(fieldInfo.getFieldKey(), controlValue);
                } else if ("bd_currency".equals(controlValueType)) {
                    this.currencyInfos.put(fieldInfo.getFieldKey(), controlValue);
                }
            }
        }
    }

    /**
     * 根据结果内容，转换精度值
     */
    public Map<String, Object> handleResultPrecision(PrecisionMapper precisionMapper) {
        Map<String, Object> resultMap = new HashMap<>(16);
        for (Map.Entry<String, Object> calculateEntry : calculateInfo.entrySet()) {
            // Results whose model key has no field mapping are left out of the returned map
            // entirely.
            FieldInfo fieldInfo = this.config.getFieldInfoByModelKey(calculateEntry.getKey());
            if (fieldInfo == null) {
                continue;
            }
            Object value = calculateEntry.getValue();
            FieldInfo controlFieldInfo = fieldInfo.getControlFieldInfo();
            if (controlFieldInfo != null) {
                // The field prop picks both the map and the precision kind passed to the mapper:
                // price and amount use the currency, qty uses the unit, and any other prop keeps
                // precision null so the value passes through unchanged.
                String fieldProp = fieldInfo.getFieldProp();
                // 处理精度
                Integer precision = null;
                if ("price".equals(fieldProp)) {
                    DynamicObject prcCurrency = currencyInfos.get(fieldInfo.getFieldKey());
                    if (prcCurrency != null) {
                        precision = precisionMapper.get("price", prcCurrency.getLong("id"));
                    }
                } else if ("amount".equals(fieldProp)) {
                    DynamicObject amtCurrency = currencyInfos.get(fieldInfo.getFieldKey());
                    if (amtCurrency != null) {
                        precision = precisionMapper.get("amount", amtCurrency.getLong("id"));
                    }
                } else if ("qty".equals(fieldProp)) {
                    DynamicObject unit = unitInfos.get(fieldInfo.getFieldKey());
                    if (unit != null) {
                        precision = precisionMapper.get("qty", unit.getLong("id"));
                    }
                }
                // The value must be a BigDecimal once a precision is found; for example 12.345 at
                // precision 2 becomes 12.35 under HALF_UP. If initPrecision has not run, both maps
                // are empty and nothing is rounded.
                if (precision != null) {
                    value = ((BigDecimal) value).setScale(precision, RoundingMode.HALF_UP);
                }
            }
            // The output is keyed by bill field key, not model key, so if two model keys map to
            // one field key, whichever is put last wins.
            resultMap.put(fieldInfo.getFieldKey(), value);
        }
        return resultMap;
    }





    /**
     * Returns the live map, so callers see, and can change, what initPrecision filled.
     */
    public Map<String,DynamicObject> getCurrencyInfos() {
        return this.currencyInfos;
    }

    public Map<String, DynamicObject> getUnitInfos() {
        return unitInfos;
    }

}
