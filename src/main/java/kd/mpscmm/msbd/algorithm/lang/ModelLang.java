/*
 * Builds localized error messages for the algorithm module: each method loads a resource string by
 * its key from the mpscmm-mscommon-algorithm group through ResManager and fills in the bill or
 * field name with String.format.
 */
package kd.mpscmm.msbd.algorithm.lang;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;

public class ModelLang {

    public static String notConfigProp(String changeProp) {
        return String.format(ResManager.loadKDString("字段【%s】未配置对应映射。", "notConfigProp", "mpscmm-mscommon-algorithm", new Object[0]), changeProp);
    }

    public static String notConfigBill(String billEntity) {
        return String.format(ResManager.loadKDString("单据【%s】未配置对应映射。", "notConfigBill", "mpscmm-mscommon-algorithm", new Object[0]), billEntity);
    }

    public static String fieldNotExist(MainEntityType entityType, String fieldKey) {
        // The entity type is formatted through its toString at %1$s and the field key goes to
        // %2$s.
        return String.format(ResManager.loadKDString("单据【%1$s】字段【%2$s】不存在。", "fieldNotExist", "mpscmm-mscommon-algorithm", new Object[0]),entityType,fieldKey);
    }


}
