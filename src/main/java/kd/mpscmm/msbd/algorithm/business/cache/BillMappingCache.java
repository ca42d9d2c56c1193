/*
 * Keeps a process-wide mapping from bill key to entry key to model-field→bill-field map. It is
 * loaded once, when the singleton is created. On first request for a bill/entry pair it builds a
 * CalBillModelConfig, resolving each mapped bill field against the bill's entity metadata. The
 * config is then cached under "bill$entry", and later calls share it. mappingInfo is only read
 * after construction.
 */
package kd.mpscmm.msbd.algorithm.business.cache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.FieldProp;
import kd.bos.exception.KDBizException;
import kd.mpscmm.msbd.algorithm.business.helper.PreinBillMappingHelper;
import kd.mpscmm.msbd.algorithm.lang.ModelLang;
import kd.mpscmm.msbd.algorithm.model.bill.CalBillModelConfig;
import kd.mpscmm.msbd.algorithm.model.bill.FieldInfo;

/**
 * <b>单据映射的本地缓存</b>
 */
public final class BillMappingCache {
    /**
     * 单据标识 --> 分录标识 --> 模型字段到单据字段的映射
     */
    private final Map<String, Map<String, Map<String, String>>> mappingInfo;

    /**
     * 匹配key（单据标识$分录标识） --> 模型配置，首次用到时构建
     */
    private final Map<String, CalBillModelConfig> modelConfigs = new ConcurrentHashMap<>(16);

    /**
     * volatile is needed by the double-checked locking below. Without it, a thread could see the
     * reference before the constructor's load of mappingInfo is visible.
     */
    private static volatile BillMappingCache instance = null;

    private BillMappingCache() {
        mappingInfo = PreinBillMappingHelper.getPreinMappingInfo();
    }

    public static BillMappingCache getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both passed the outer one from building two caches.
        if (instance == null) {
            synchronized (BillMappingCache.class) {
                if (instance == null) {
                    instance = new BillMappingCache();
                }
            }
        }
        return instance;
    }

    /**
     * @return 单据标识 --> 模型字段
     */
    public Map<String, Set<String>> getAllBillModelFields() {
        // A new map is built on every call. A model field mapped in several entries of one bill
        // appears once, because the entries' key sets merge into one set.
        Map<String, Set<String>> billModelFields = new HashMap<>(16);
        for (Map.Entry<String, Map<String, Map<String, String>>> billMapping : mappingInfo.entrySet()) {
            Set<String> modelFields = new HashSet<>(32);
            for (Map<String, String> entryMapping : billMapping.getValue().values()) {
                modelFields.addAll(entryMapping.keySet());
            }
            billModelFields.put(billMapping.getKey(), modelFields);
        }
        return billModelFields;
    }

    /**
     * @param billEntity 单据标识
     * @param entryKey   分录标识
     * @return 单据分录的模型配置
     */
    public CalBillModelConfig getModelConfig(String billEntity, String entryKey) {
        // The key joins bill and entry with '$', as in im_saloutbill$billentry. If
        // buildModelConfig throws, nothing is stored, so the next call tries again and throws
        // again.
        return modelConfigs.computeIfAbsent(billEntity + '$' + entryKey, key -> buildModelConfig(billEntity, entryKey));
    }

    private CalBillModelConfig buildModelConfig(String billEntity, String entryKey) {
        Map<String, Map<String, String>> entryMappings = mappingInfo.get(billEntity);
        Map<String, String> mapping = entryMappings == null ? null : entryMappings.get(entryKey);
        // An unknown bill and an unknown entry of a known bill give the same "not configured"
        // message for the bill.
        if (mapping == null) {
            throw new KDBizException(ModelLang.notConfigBill(billEntity));
        }
        MainEntityType entityType = EntityMetadataCache.getDataEntityType(billEntity);
        EntityType entryType = entityType.getEntryType(entryKey);
        Map<String, FieldInfo> fieldInfos = new HashMap<>(32);
        for (Map.Entry<String, String> field : mapping.entrySet()) {
            fieldInfos.put(field.getKey(), buildFieldInfo(entityType, entryType, field.getValue()));
        }
        return new CalBillModelConfig(fieldInfos);
    }

    /**
     * 单据字段的信息，表头字段优先
     */
    private FieldInfo buildFieldInfo(MainEntityType entityType, EntityType entryType, String fieldKey) {
        // The head is searched first, so a key defined on both head and entry is treated as a head
        // field and later read from the row's parent.
        FieldProp prop = entityType.findProperty(fieldKey);
        boolean headField = prop != null;
        if (!headField) {
            prop = entryType.findProperty(fieldKey);
        }
        if (prop == null) {
            throw new KDBizException(ModelLang.fieldNotExist(entityType, fieldKey));
        }
        FieldInfo controlFieldInfo = null;
        // The control field is resolved by the same head-first rule. The recursion follows a chain
        // of control fields until a property names none.
        if (prop.getControlPropName() != null) {
            controlFieldInfo = buildFieldInfo(entityType, entryType, prop.getControlPropName());
        }
        return new FieldInfo(fieldKey, headField, prop.getKind(), controlFieldInfo);
    }
}
