/*
 * Holds, for the whole process, every calculation-expression list already sorted, keyed by
 * provider key, bill entity and model field joined with '$'. getInstance builds the shared cache
 * once, on first use. Building walks every preset provider against every bill entity and model
 * field known to BillMappingCache, asks the provider for its expressions and stores the sorter's
 * output. getBillCalExprs later rebuilds the same key from a bill model and reads the stored list.
 * getBillCalExprsByRealTime skips the map and asks the matching provider on each call.
 */
package kd.mpscmm.msbd.algorithm.business.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.mpscmm.msbd.algorithm.business.helper.PreinCalExprHelper;
import kd.mpscmm.msbd.algorithm.model.expr.sort.impl.TopologicalCalExprSorter;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalBillModel;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalExprProvider;
import kd.sdk.mpscmm.msbd.algorithm.entity.ICalculateExpr;

/**
 * <b>计算表达式的本地缓存</b>
 */
public final class CalculateExprLocalCache {
    /**
     * 匹配key（provider key$单据标识$模型字段） --> 已经排序的计算表达式
     */
    private Map<String, List<ICalculateExpr>> cachedSortedExprs;

    private CalculateExprLocalCache() {
        // A ConcurrentHashMap allows concurrent reads while entries are put. It rejects null keys
        // and values, so put throws NullPointerException if the sorter ever returns null.
        cachedSortedExprs = new ConcurrentHashMap<>(512);
    }

    /**
     * volatile lets a thread that sees a non-null instance also see the fully built cache, which
     * the double-checked locking in getInstance relies on.
     */
    private static volatile CalculateExprLocalCache instance = null;

    public static CalculateExprLocalCache getInstance() {
        // The unlocked check avoids synchronizing once the cache exists. The second check inside
        // the lock stops two threads that both saw null from building the cache twice.
        if (instance == null) {
            synchronized (CalculateExprLocalCache.class) {
                if (instance == null) {
                    instance = build();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new, fully populated cache on every call without replacing the shared instance.
     */
    public static CalculateExprLocalCache build() {
        CalculateExprLocalCache cache = new CalculateExprLocalCache();
        cache.doSortedAllExpr();
        return cache;
    }

    private void doSortedAllExpr() {
        cachedSortedExprs.clear();
        Map<String, Set<String>> billModelFields = BillMappingCache.getInstance().getAllBillModelFields();
        // 排序器
        TopologicalCalExprSorter sorter = new TopologicalCalExprSorter();
        Map<String, ICalExprProvider> providers = getProviders();

        // Cross product of each provider, each bill entity and each model field of that entity.
        // For example, 3 providers and an entity with 10 fields give 30 entries for that entity,
        // whether or not the provider is the one getBillProvider would pick for it.
        for (Map.Entry<String, ICalExprProvider> entrySet : providers.entrySet()) {
            String providerKey = entrySet.getKey();
            ICalExprProvider provider = entrySet.getValue();

            for (Map.Entry<String, Set<String>> modelFieldEntry : billModelFields.entrySet()) {
                String billEntity = modelFieldEntry.getKey();
                Set<String> modelFields = modelFieldEntry.getValue();

                for (String modelField : modelFields) {
                    String matchkey = buildMatchKey(providerKey, billEntity, modelField);
                    List<ICalculateExpr> exprs = provider.provide(billEntity, modelField);
                    // 排序计算表达式
                    List<ICalculateExpr> sortedExprs = sorter.sort(exprs, modelField);
                    cachedSortedExprs.put(matchkey, sortedExprs);
                }
            }
        }
    }

    private Map<String, ICalExprProvider> getProviders() {
        List<ICalExprProvider> providers = new ArrayList<>(16);
        // 预制计算表达式
        providers.addAll(PreinCalExprHelper.getPreinProvider());
        // Providers are keyed by getKey(), and if two share a key the later one in the list wins.
        // The map and its provider objects are rebuilt on every call.
        Map<String, ICalExprProvider> providerMap = new HashMap<>(16);
        for (ICalExprProvider provider : providers) {
            providerMap.put(provider.getKey(), provider);
        }
        return providerMap;
    }

    /**
     * 实时获取计算表达式，没有缓存
     * @param billModel        业务模型
     * @param changedModelProp 变化字段
     * @return 已排序的计算表达式
     */
    public List<ICalculateExpr> getBillCalExprsByRealTime(ICalBillModel billModel, String changedModelProp) {
        String billProviderKey = getBillProviderKey(billModel);
        // Builds the provider map anew on each call. A provider key with no matching provider
        // yields an empty list rather than null.
        ICalExprProvider provider = getProviders().get(billProviderKey);
        if (provider != null) {
            List<ICalculateExpr> provide = provider.provide(billModel.getBillEntity(), changedModelProp);
            return new TopologicalCalExprSorter().sort(provide, changedModelProp);
        }
        return Collections.emptyList();
    }

    /**
     * 获取计算表达式
     * @param billModel        业务模型
     * @param changedModelProp 变化字段
     * @return 缓存中已排序的计算表达式
     */
    public List<ICalculateExpr> getBillCalExprs(ICalBillModel billModel, String changedModelProp) {
        String billProviderKey = getBillProviderKey(billModel);
        // Uses the same key layout as the build loop, and get returns null when no list was stored
        // for the key. A null provider key is appended by StringBuilder as the text null.
        String matchkey = buildMatchKey(billProviderKey, billModel.getBillEntity(), changedModelProp);
        return cachedSortedExprs.get(matchkey);
    }

    private String getBillProviderKey(ICalBillModel billModel) {
        return PreinCalExprHelper.getBillProvider(billModel);
    }

    /**
     * For example, providerKey P, billEntity im_saloutbill and changedProp qty give
     * P$im_saloutbill$qty.
     */
    private String buildMatchKey(String providerKey, String billEntity, String changedProp) {
        StringBuilder builder = new StringBuilder();
        builder.append(providerKey);
        builder.append('$');
        builder.append(billEntity);
        builder.append('$');
        builder.append(changedProp);
        return builder.toString();
    }
}
