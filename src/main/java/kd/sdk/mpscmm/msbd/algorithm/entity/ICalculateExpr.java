package kd.sdk.mpscmm.msbd.algorithm.entity;

import java.util.Collection;
import java.util.Map;

/**
 * <b>计算表达式</b>：由计算因子（模型字段）算出目标字段的值
 */
public interface ICalculateExpr {

    /**
     * @return 目标模型字段
     */
    String getTargetField();

    /**
     * @return 计算时读取的模型字段
     */
    Collection<String> getCalFactors();

    /**
     * @param values 计算因子 --> 值
     * @return 目标字段的值，null 表示不修改单据的值
     */
    Object calculate(Map<String, Object> values);
}
