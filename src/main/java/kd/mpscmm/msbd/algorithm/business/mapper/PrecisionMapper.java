/*
 * Records, per precision kind, the decimal places of each unit or currency by id. load reads
 * precision for kind qty, priceprecision for price and amtprecision for amount. get returns what
 * was loaded for a kind and id.
 */
package kd.mpscmm.msbd.algorithm.business.mapper;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * <b>精度映射</b>：计量单位、币别的精度
 */
public class PrecisionMapper {
    /**
     * 精度类别 --> 精度字段
     */
    private static final Map<String, String> PRECISION_FIELDS = Map.of(
            "qty", "precision", "price", "priceprecision", "amount", "amtprecision");

    /**
     * 精度类别 --> 计量单位或币别 id --> 精度
     */
    private final Map<String, Map<Long, Integer>> precisions = new HashMap<>(4);

    /**
     * @param kind    qty 读计量单位的精度，price、amount 读币别的单价精度、金额精度
     * @param objects 计量单位或币别
     */
    public void load(String kind, Collection<DynamicObject> objects) {
        // Loads of one kind go into the same map. An id loaded twice keeps the precision from the
        // later load.
        Map<Long, Integer> kindPrecisions = precisions.computeIfAbsent(kind, key -> new HashMap<>(16));
        for (DynamicObject object : objects) {
            kindPrecisions.put(object.getLong("id"), (Integer) object.get(PRECISION_FIELDS.get(kind)));
        }
    }

    /**
     * @return 精度，未加载时为 null
     */
    public Integer get(String kind, Long id) {
        Map<Long, Integer> kindPrecisions = precisions.get(kind);
        // Returns null both for a kind never loaded and for an id not loaded under that kind.
        return kindPrecisions == null ? null : kindPrecisions.get(id);
    }
}
