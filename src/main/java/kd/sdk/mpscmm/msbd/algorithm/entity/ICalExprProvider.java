package kd.sdk.mpscmm.msbd.algorithm.entity;

import java.util.List;

/**
 * <b>计算表达式提供者</b>：一种计价模型的计算表达式
 */
public interface ICalExprProvider {

    /**
     * @return 模型标识，如 taxbill
     */
    String getKey();

    /**
     * @param billEntity  单据标识
     * @param changedProp 变化的模型字段
     * @return 计算表达式，未排序
     */
    List<ICalculateExpr> provide(String billEntity, String changedProp);
}
